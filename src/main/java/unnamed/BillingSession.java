/*
 * Answers store queries for product details and owned inventory by turning asynchronous billing
 * callbacks into blocking calls. Each public query first runs createPlayerSession, which restores
 * the session to get a public key when the helper has none and runs store setup when the helper is
 * not enabled. It then calls startWaiting, starts the store call through
 * SakashoSystem.runOnUiThread, and blocks in waitUntilFinished until a listener calls finish. The
 * outcome is read back through state.isFinished(), and results travel through the skuDetails and
 * inventory fields. Failures are reported to the callback with an ApiErrorCode before a
 * BillingQueryException is thrown.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class BillingSession extends StateMachineBase
            implements PurchaseListener, InventoryListener {

  /**
   * Shared store helper; its enabled flag and public key decide which steps createPlayerSession
   * repeats.
   */
  protected PurchaseManager iabHelper;
  protected ResponseCallback callback;
  /**
   * Filled by onInventory when a detail query succeeds and returned by fetchSkuDetails; each query
   * replaces it, while a caller holding an earlier map keeps that map.
   */
  protected Map<String, SkuDetails> skuDetails;

  public enum SkuType {
        IN_APP,
        SUBS;

        /**
         * Gives the type string that fetchSkuDetails uses to choose the in-app or the subscription
         * query; neither constant reaches the null branch.
         */
        public static String toApiName(SkuType type) {
            switch (type) {
            case IN_APP:
                return "inapp";
            case SUBS:
                return "subs";
            default:
                return null;
            }
        }
    }

  public BillingSession(PurchaseManager helper, ResponseCallback callback) {
    this.iabHelper = helper;
    this.callback = callback;
  }

  /**
   * Completes a detail query started in fetchSkuDetails: a failure reports STORE_SERVER_ERROR and
   * ends the wait unsuccessfully, while a success stores the map before finish(true), so the
   * waiting thread finds it.
   */
  @Override
  public final void onInventory(IabResult iabResult, Map<String, SkuDetails> inventory) {
    SakashoSystem.debugLog();
    new StringBuilder("onQuerySkuDetailsFinished retult: ").append(iabResult);
    if (iabResult.isFailure()) {
        SakashoSystem.debugLog();
        new StringBuilder("iabResult.getMessage(): ").append(iabResult.message);
        ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to query sku details");
        finish(false);
        return;
    }

    skuDetails = inventory;
    finish(true);
  }

  /**
   * Receives the setup result through SetupResultForwarder; success marks the helper enabled, so
   * later createPlayerSession calls skip setup.
   */
  @Override
  public final void onResult(IabResult result) {
    SakashoSystem.debugLog();
    new StringBuilder("onIabSetupFinished result: ").append(result);
    if (result.isSuccess()) {
      iabHelper.enabled = true;
      finish(true);
    } else {
      SakashoSystem.debugLog();
      new StringBuilder("Problem setting up in-app billing: ").append(result);
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to setup IAB: " + result);
      finish(false);
    }
  }

  /**
   * Prepares the helper in up to two blocking steps. With no public key it restores the session
   * and copies SakashoSystem.getBillingPublicKey() into the helper; success is judged by checking
   * the key again, so a restore that fails or yields no key throws PublicKeyException. With the
   * helper not enabled it runs setup, whose result arrives in onResult, and returns that outcome.
   * Returns true at once when both are already in place.
   */
  private boolean createPlayerSession(IabSession iabSession) throws PublicKeyException {
      SakashoSystem.debugLog();
      if (!iabSession.hasPublicKey()) {
          SakashoSystem.debugLog();
          startWaiting();
          // onError only ends the wait; the key check after waiting turns that failure into the
          // exception.
          SakashoTokenApi.restoreSession(new ResponseCallback() {
              @Override
              public final void onError(int statusCode, String errorCode, byte[] body) {
                  finish(false);
              }

              @Override
              public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
                  String publicKey = SakashoSystem.getBillingPublicKey();
                  SakashoSystem.debugLog();
                  new StringBuilder("iabPublicKey: ").append(publicKey);
                  iabHelper.setPublicKey(publicKey);
                  finish(true);
              }

              @Override
              public final int getToken() {
                  return 0;
              }
          });
          waitUntilFinished();
          markReady();
          SakashoSystem.debugLog();
          new StringBuilder("Finish createPlayerSession isLastResultSucceeded: ").append(state.isFinished()).append(", getCurrentPlayerId(): ").append(SakashoRequest.getPlayerId()).append(", getIabPublicKey(): ").append(iabHelper.getPublicKey());
          if (!iabSession.hasPublicKey()) {
              throw new PublicKeyException("Iab public key is not set");
          }
      }

      if (!iabSession.iabHelper.enabled) {
          startWaiting();
          iabSession.iabHelper.setEnabled(SakashoSystem.isDebugBuild());
          iabSession.iabHelper.startSetup(new SetupResultForwarder(iabSession, this));
          waitUntilFinished();
          markReady();
          SakashoSystem.debugLog();
          return state.isFinished();
      }
      return true;
  }

  /**
   * Runs two full blocking queries, in-app then subscription, and adds the subscription entries to
   * the in-app map, so a SKU returned by both keeps its subscription details. A failure in either
   * query throws before any merge.
   */
  public final Map<String, SkuDetails> fetchAllSkuDetails(List<String> skus) throws BillingQueryException {
    SakashoSystem.debugLog();

    Map<String, SkuDetails> inAppSkus = fetchSkuDetails(skus, SkuType.IN_APP);
    Map<String, SkuDetails> subSkus = fetchSkuDetails(skus, SkuType.SUBS);
    inAppSkus.putAll(subSkus);

    return inAppSkus;
  }

  /**
   * Blocks until the store answers one detail query of the given type. A setup failure is reported
   * to the callback, as BAD_REQUEST when no public key is found and STORE_SERVER_ERROR otherwise,
   * then thrown as BillingQueryException.
   */
  public final Map<String, SkuDetails> fetchSkuDetails(final List<String> skus, final SkuType type) throws BillingQueryException {
    SakashoSystem.debugLog();
    new StringBuilder("START fetchSkuDetails skus.size(): ").append(skus.size());
    final IabSession iabSession = new IabSession(iabHelper);
    try {
        if (!createPlayerSession(iabSession)) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to initialize iabHelper");
            throw new BillingQueryException("Initialize iab helper failed");
        }
    } catch (PublicKeyException e) {
        ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.BAD_REQUEST, "IAB Public key not found. Please check GM Tool settings.");
        throw new BillingQueryException("Getting IAB public key failed");
    }

    startWaiting();

    // The query is started through SakashoSystem.runOnUiThread, while this thread waits below for onInventory
    // or the failure branch.
    SakashoSystem.runOnUiThread(new Runnable() {
        @Override
        public final void run() {
            // The store query gets its own copy of the caller's list.
            ArrayList<String> refinedSkus = new ArrayList<String>(skus.size());
            refinedSkus.addAll(skus);
            String apiName = SkuType.toApiName(type);
            PurchaseManager sakashoIabHelper = iabSession.iabHelper;

            boolean isQueryExecuteSucceeded = false;
            if (apiName == "inapp") {
                isQueryExecuteSucceeded = sakashoIabHelper.queryInAppDetails(refinedSkus, iabSession.createQueryListener(BillingSession.this));
            } else if (apiName == "subs") {
                isQueryExecuteSucceeded = sakashoIabHelper.querySubscriptionDetails(refinedSkus, iabSession.createQueryListener(BillingSession.this));
            }

            SakashoSystem.debugLog();
            new StringBuilder("sakashoIabHelper.querySkuDetailsAsync() isQueryExecuteSucceeded: ").append(isQueryExecuteSucceeded);
            SakashoSystem.debugLog();
            new StringBuilder("sakashoIabHelper.querySkuDetailsAsync() isQueryExecuteSucceeded: ").append(isQueryExecuteSucceeded);
            // When the store call reports that the query could not start, this branch ends the
            // wait itself with a failure.
            if (!isQueryExecuteSucceeded) {
                SakashoSystem.debugLog();
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to begin querying sku details");
                finish(false);
            }
        }
    });

    waitUntilFinished();
    markReady();

    // A false state means the failure was already reported to the callback, so only the exception
    // remains.
    if (!state.isFinished()) {
        throw new BillingQueryException("querySkuDetailsAsync() failed");
    }

    SakashoSystem.debugLog();
    new StringBuilder("END fetchSkuDetails. isSucceeded: ").append(state.isFinished());
    // Returns the shared field that onInventory set for this query.
    return skuDetails;
  }

  /**
   * Set by the inventory listener in getIabInventory before finish(true), and returned from there.
   */
  private InventoryData inventory;

  /**
   * Blocking inventory query with the same setup and wait steps as fetchSkuDetails; store errors
   * here are reported as STORE_SERVER_ERROR with a null message.
   */
  public final InventoryData getIabInventory() throws BillingQueryException {
    SakashoSystem.debugLog();
    IabSession iabSession = new IabSession(iabHelper);
    try {
        if (!createPlayerSession(iabSession)) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to initialize iabHelper");
            throw new BillingQueryException("Initialize iab helper failed");
        }
    } catch (PublicKeyException e) {
        ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.BAD_REQUEST, "IAB Public key not found. Please check GM Tool settings.");
        throw new BillingQueryException("Getting IAB public key failed");
    }

    startWaiting();

    SakashoSystem.runOnUiThread(new Runnable() {
        @Override
        public final void run() {
            boolean isExecuteSucceeded = iabHelper.queryInventory(new IabHelper.OnInventoryQueryListener() {
                @Override
                public final void onQueryInventoryFinished(IabResult result, InventoryData inventoryData) {
                    SakashoSystem.debugLog();
                    new StringBuilder("onQueryInventoryFinished result: ").append(result).append(", inv: ").append(inventoryData);
                    if (result.isFailure()) {
                        SakashoSystem.debugLog();
                        new StringBuilder("Failed queryInventoryAsync() result.getMessage(): ").append(result.message);
                        ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, null);
                        finish(false);
                        return;
                    }
                    inventory = inventoryData;
                    finish(true);
                }
            });
            SakashoSystem.debugLog();
            new StringBuilder("isExecuteSucceeded ").append(isExecuteSucceeded);
            if (!isExecuteSucceeded) {
                SakashoSystem.debugLog();
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, null);
                finish(false);
            }
        }
    });

    waitUntilFinished();
    markReady();

    if (!state.isFinished()) {
        throw new BillingQueryException("Failed getting inventory from Google.");
    }

    SakashoSystem.debugLog();
    new StringBuilder("END getIabInventory() isLastResultSucceeded: ").append(state.isFinished());

    return inventory;
  }
}
