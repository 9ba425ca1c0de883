/*
 * Linkage-callback activity that routes its authentication step to the inherited LINE handler.
 */
package jp.obtarel.sakasho.app;

import android.content.Intent;

public class SakashoLineUnityPlayerNativeActivity extends SakashoLinkageCallbackUnityPlayerNativeActivity {
    @Override
    protected void callTargetPlatformAuthenticationMethod(Intent intent) {
        callLineAuthenticationMethod(intent);
    }
}
