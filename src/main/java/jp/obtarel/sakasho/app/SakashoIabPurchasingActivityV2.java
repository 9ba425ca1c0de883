/*
 * Activity that hosts the purchase flow. On create it registers itself as PurchaseFlow's
 * purchasing activity and calls finish(true). Activity results go to the flow's iabHelper. If the
 * activity is destroyed before the helper recognises a result, the helper simulates a cancel.
 */
package jp.obtarel.sakasho.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.PurchaseFlow;

public class SakashoIabPurchasingActivityV2 extends Activity {

    private static final String TAG = "SakashoIabPurchasingActivityV2";
    /**
     * Set only when iabHelper recognises a result; onDestroy reads it to decide whether to
     * simulate a cancel.
     */
    private boolean isPurchaseFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SakashoSystem.debugLog();
        super.onCreate(savedInstanceState);

        PurchaseFlow purchaseFlow = PurchaseFlow.getInstance();
        purchaseFlow.purchasingActivity = this;
        purchaseFlow.finish(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SakashoSystem.debugLog();
        new StringBuilder("onActivityResult(").append(requestCode).append(", ").append(resultCode).append(", ").append(data).append(")");
        if (PurchaseFlow.getInstance().iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            isPurchaseFinished = true;
            SakashoSystem.debugLog();
            return;
        }

        // 想定外の requestcode が渡ってきたので、上書きするわけにはいかない。call to original. (see {@link Activity#onActivityResult(int, int, android.content.Intent)})
        SakashoSystem.debugLog();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // getInstance may return null by teardown; in that case no cancel is sent.
        if(!isPurchaseFinished && PurchaseFlow.getInstance() != null) {
            SakashoSystem.debugLog();
            PurchaseFlow.getInstance().iabHelper.simulateCancel();
        }
        SakashoSystem.debugLog();
        super.onDestroy();
    }
}
