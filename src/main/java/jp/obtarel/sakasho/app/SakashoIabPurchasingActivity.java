package jp.obtarel.sakasho.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.IabPurchaseFlow;

/**
 * Hosts the in-app purchase flow; if the activity is destroyed before any result comes in, the
 * pending purchase is cancelled.
 */
public class SakashoIabPurchasingActivity extends Activity {

    private static final String TAG = "SakashoIabPurchasingActivity";

    private volatile boolean purchasingResultHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SakashoSystem.debugLog();
        super.onCreate(savedInstanceState);
        // Reset on every create, because onDestroy reads it to decide whether the flow was left
        // unfinished.
        purchasingResultHandled = false;

        // When recovery cannot be acquired, the activity closes and is marked handled so onDestroy
        // makes no extra call.
        if (!IabPurchaseFlow.tryAcquireRecovery()) {
            SakashoSystem.debugLog();
            purchasingResultHandled = true;
            finish();
        } else {
            IabPurchaseFlow.launchCurrentPurchaseFlow(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SakashoSystem.debugLog();
        new StringBuilder("onActivityResult(").append(requestCode).append(", ").append(resultCode).append(", ").append(data).append(")");
        // Set before delegating so any result, even an unrecognized one, keeps onDestroy from
        // calling cancelPurchase.
        purchasingResultHandled = true;

        if ( IabPurchaseFlow.handlePurchasingResult(requestCode, resultCode, data) ) {
            SakashoSystem.debugLog();
            return;
        }

        // 想定外の requestcode が渡ってきたので、上書きするわけにはいかない。call to original. (see {@link Activity#onActivityResult(int, int, android.content.Intent)})
        SakashoSystem.debugLog();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        SakashoSystem.debugLog();
        if (!purchasingResultHandled) {
            SakashoSystem.debugLog();
            // Runs only when the activity closes without a result, such as the user leaving the
            // screen.
            IabPurchaseFlow.cancelPurchase();
        }
        super.onDestroy();
    }
}
