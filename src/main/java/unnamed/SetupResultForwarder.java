/*
 * Hands the store setup result unchanged to a PurchaseListener; BillingSession passes itself, so
 * setup ends in its onResult.
 */
package unnamed;

final class SetupResultForwarder implements IabHelper.OnIabSetupFinishedListener {

  final IabSession session;
  final PurchaseListener listener;

  SetupResultForwarder(IabSession iabSession, PurchaseListener purchaseListener) {
    session = iabSession;
    listener = purchaseListener;
  }

  @Override
  public final void onIabSetupFinished(IabResult result) {
    listener.onResult(result);
  }
}
