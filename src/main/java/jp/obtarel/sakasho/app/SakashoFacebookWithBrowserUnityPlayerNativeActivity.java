/*
 * Linkage-callback activity that routes its authentication step to the Facebook handler inherited
 * from SakashoLinkageCallbackUnityPlayerNativeActivity.
 */
package jp.obtarel.sakasho.app;

import android.content.Intent;

public class SakashoFacebookWithBrowserUnityPlayerNativeActivity extends SakashoLinkageCallbackUnityPlayerNativeActivity {
    @Override
    protected void callTargetPlatformAuthenticationMethod(Intent intent) {
        callFacebookAuthenticationMethod(intent);
    }
}
