/*
 * Consumes one purchase through the flow's PurchaseManager and reports the outcome to the flow
 * through finish(boolean), which releases the thread waiting on the flow. Both the recovery loop
 * in PurchaseFlow and SkuPurchaseTask post it to the UI thread while their worker blocks.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

final class PurchaseFinishTask implements Runnable {
  final PurchaseFlow flow;
  final PurchaseData purchase;
  
  PurchaseFinishTask(PurchaseFlow flow, PurchaseData purchase) {
    this.flow = flow;
    this.purchase = purchase;
  }
  
  @Override
  public void run() {
    if (!flow.iabHelper.consumePurchase(purchase, new IabHelper.OnConsumeFinishedListener() {
      @Override
      public void onConsumeFinished(PurchaseData purchase, IabResult result) {
        SakashoSystem.debugLog();
        new StringBuilder("purchase: ").append(purchase).append(", result: ").append(result);

        if (result.isSuccess()) {
          flow.finish(true);

        } else {
          SakashoSystem.debugLog();
          new StringBuilder("result: ").append(result).append(", result.getMessage(): ").append(result.message).append(", result.getResponse(): ").append(result.response);

          if (result.response == 8) {
            SakashoSystem.debugLog();
            flow.finish(true);
          }

          flow.finish(false);
        }
      }
    })) {
      // When consumePurchase returns false, the flow gets finish(false) right away, so the waiting
      // thread is released without the listener.
      flow.finish(false);
    }
  }
}
