/*
 * hasPublicKey reports whether the wrapped helper holds a key, and the listener from
 * createQueryListener hands the store result and detail map unchanged to the given
 * InventoryListener, which is how BillingSession reaches its onInventory.
 */
package unnamed;

import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Wraps a PurchaseManager for one query and turns store callbacks into InventoryListener calls.
 */
public class IabSession {

  public IabSession(PurchaseManager iabHelper) {
    this.iabHelper = iabHelper;
  }

  public final boolean hasPublicKey() {
    return iabHelper.getPublicKey() != null;
  }

  IabHelper.SkuDetailsQueryListener createQueryListener(final InventoryListener listener) {
    return new IabHelper.SkuDetailsQueryListener() {

      @Override
      public final void onSkuDetailsQueryFinished(IabResult iabResult, Map<String, SkuDetails> inventory) {
        SakashoSystem.debugLog();
        new StringBuilder("onQuerySkuDetailsFinished retult: ").append(iabResult);
        listener.onInventory(iabResult, inventory);
      }
    };
  }

  PurchaseManager iabHelper;
}
