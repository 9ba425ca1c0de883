/*
 * Linkage-callback activity that routes its authentication step to the inherited Twitter handler,
 * passing the intent unchanged.
 */
package jp.obtarel.sakasho.app;

import android.content.Intent;

public class SakashoTwitterUnityPlayerNativeActivity extends SakashoLinkageCallbackUnityPlayerNativeActivity {
    @Override
    protected void callTargetPlatformAuthenticationMethod(Intent intent) {
        callTwitterAuthenticationMethod(intent);
    }
}
