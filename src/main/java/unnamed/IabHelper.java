/*
 * Wraps the billing service stub and setupDone flag that BillingServiceConnection fills in.
 * launchPurchaseFlow opens Play's buy screen and stores the request code, item type and listener;
 * the host then passes the activity result to handleActivityResult, which matches that code and
 * builds a checked PurchaseData. querySkuDetails works on a new thread and posts its answer back,
 * while queryInventory and consume block and suit worker threads. ConsumeTask calls consume and
 * then flagEndAsync, and flagStartAsync allows only one asynchronous operation at a time.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Calls Play's in-app billing service (API version 3). PurchaseManager binds the service and reaches the fields
 * below. Every purchase handed on, a purchase result or an owned one, has had its signature checked against
 * publicKey; a missing or malformed key fails it.
 */
public class IabHelper {
    /**
     * Version sent with every service call, including the isBillingSupported check.
     */
    static final int API_VERSION = 3;

    /**
     * Set only by BillingServiceConnection once Play confirms support; until then checkSetupDone
     * throws.
     */
    boolean setupDone;
    /**
     * Once true, checkNotDisposed throws, and background work drops its result instead of posting
     * it.
     */
    boolean disposed;
    boolean debugLog;
    Context context;
    ServiceConnection serviceConnection;
    IInAppBillingService service;
    String publicKey;
    /**
     * Listener of the one purchase in flight; handleActivityResult clears it, so each result is
     * delivered only once.
     */
    OnPurchaseFinishedListener purchaseListener;

    private boolean asyncInProgress;
    private String asyncOperation = "";
    /**
     * A result that arrives with a different request code is left alone, and handleActivityResult
     * returns false for it.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the helper does not hold on to the activity.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, PurchaseData purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchaseData purchase, IabResult result);
    }

    public interface OnInventoryQueryListener {
        void onQueryInventoryFinished(IabResult result, InventoryData inventory);
    }

    public interface SkuDetailsQueryListener {
        void onSkuDetailsQueryFinished(IabResult result, Map<String, SkuDetails> skuDetails);
    }

    void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    void checkSetupDone(String operation) {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    synchronized void flagStartAsync(String operation) {
        // Starting a second operation before flagEndAsync throws, naming both operations, for
        // example a consume started while a query still runs.
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation ("
                    + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
    }

    synchronized void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * Asks Play for a buy intent and starts it for a result on act. The outcome reaches listener through
     * handleActivityResult, or at once when Play refuses the buy.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnPurchaseFinishedListener listener, String extraData) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != 0) {
                result = new IabResult(response, "Unable to buy item");
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The purchase state is stored before the intent starts, because the outcome
                // arrives later through handleActivityResult.
                purchaseRequestCode = requestCode;
                purchaseItemType = itemType;
                purchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a stray activity result with this request code is ignored; the
            // failure goes straight to the listener below.
            purchaseListener = null;
            result = new IabResult(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(-1001, "Remote exception while starting purchase flow");
        }
        // Only failures reach this point; on success the method returned above and reports later.
        if (listener != null) listener.onPurchaseFinished(result, null);
    }

    /**
     * Hands the result of the purchase started by launchPurchaseFlow to its listener, once. A purchase whose
     * signature fails the check is refused (-1003).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnPurchaseFinishedListener listener = purchaseListener;
        // Returns false, so the caller handles the result itself, when the code differs or no
        // purchase is waiting, as after a result was already delivered.
        if (requestCode != purchaseRequestCode || listener == null) return false;
        checkNotDisposed();
        // Cleared before reporting, so a repeated result with the same code returns false.
        purchaseListener = null;

        IabResult result;
        PurchaseData purchase = null;
        // The order of the checks matters: a cancel is reported as -1005 even when data is null,
        // and null data is reported before an unknown result code is looked at.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(-1005, "User canceled.");
        } else if (data == null) {
            result = new IabResult(-1002, "Null data in IAB result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(-1006, "Unknown purchase response.");
        } else if (getResponseCode(data.getExtras()) != 0) {
            // Play's nonzero response code is passed on unchanged.
            result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
        } else {
            String purchaseJson = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseJson == null || signature == null) {
                result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    purchase = new PurchaseData(purchaseItemType, purchaseJson, signature);
                    if (verify(purchase)) {
                        result = new IabResult(0, "Success");
                    } else {
                        result = new IabResult(-1003, "Signature verification failed for sku " + purchase.productId);
                        // A failed check hands on no purchase at all, so the listener has nothing
                        // to grant.
                        purchase = null;
                    }
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Failed to parse purchase data.");
                }
            }
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Looks up the details of skus of one item type on a worker thread and hands them, keyed by sku, to
     * listener on the calling thread's looper. Skus Play does not know are left out.
     */
    public void querySkuDetails(final String itemType, final ArrayList<String> skus, final SkuDetailsQueryListener listener) {
        checkNotDisposed();
        checkSetupDone("querySkuDetails");
        // Created on the caller's thread, which must have a Looper; the listener runs on that
        // thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
                IabResult result = new IabResult(0, "Sku details query successful.");
                try {
                    // Play answers at most 20 skus a call.
                    for (int start = 0; start < skus.size(); start += 20) {
                        Bundle query = new Bundle();
                        // For example, 45 skus go out in batches 0–19, 20–39 and 40–44; each
                        // subList is copied into a new ArrayList for the Bundle.
                        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(start, Math.min(start + 20, skus.size()))));
                        Bundle reply = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
                        int response = getResponseCode(reply);
                        if (response != 0) {
                            result = new IabResult(response, "Error querying sku details");
                            // An error ends the loop, but the details from earlier batches still
                            // reach the listener together with the error result.
                            break;
                        }
                        for (String json : reply.getStringArrayList("DETAILS_LIST")) {
                            SkuDetails skuDetails = new SkuDetails(itemType, json);
                            details.put(skuDetails.productId, skuDetails);
                        }
                    }
                } catch (RemoteException e) {
                    result = new IabResult(-1001, "Remote exception while querying sku details.");
                } catch (JSONException e) {
                    result = new IabResult(-1002, "Error parsing JSON response while querying sku details.");
                }
                final IabResult finalResult = result;
                // If the helper is disposed while the query runs, the listener is never called.
                if (!disposed) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSkuDetailsQueryFinished(finalResult, details);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The purchases Play reports as owned, in-app items and subscriptions; a purchase whose signature fails the
     * check is left out.
     */
    InventoryData queryInventory() throws ApiErrorException {
        InventoryData inventory = new InventoryData();
        // In-app items come first, then subscriptions, into one inventory; any error throws, and
        // the partly filled inventory is thrown away.
        queryPurchases(inventory, "inapp");
        queryPurchases(inventory, "subs");
        return inventory;
    }

    private void queryPurchases(InventoryData inventory, String itemType) throws ApiErrorException {
        String continuationToken = null;
        try {
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continuationToken);
                int response = getResponseCode(owned);
                if (response != 0) {
                    throw new ApiErrorException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists run in parallel: signature i belongs to purchase i.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    PurchaseData purchase = new PurchaseData(itemType, purchaseDataList.get(i), signatureList.get(i));
                    if (verify(purchase)) {
                        inventory.addPurchase(purchase);
                    }
                }
                // Play returns owned purchases in pages; a null or empty continuation token ends
                // the loop.
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuationToken));
        } catch (RemoteException e) {
            throw new ApiErrorException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new ApiErrorException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Consumes an owned in-app purchase so that it can be bought again.
     */
    void consume(PurchaseData purchase) throws ApiErrorException {
        checkNotDisposed();
        checkSetupDone("consume");
        // Only inapp items can be consumed; a subscription throws -1010.
        if (!"inapp".equals(purchase.itemType)) {
            throw new ApiErrorException(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
        }
        if (TextUtils.isEmpty(purchase.token)) {
            throw new ApiErrorException(-1007, "PurchaseInfo is missing token for sku: " + purchase.productId);
        }
        try {
            // Play is told which purchase to consume by its token, not by its sku.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
            if (response != 0) {
                throw new ApiErrorException(response, "Error consuming sku " + purchase.productId);
            }
        } catch (RemoteException e) {
            throw new ApiErrorException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    /**
     * The signature check of a purchase against the game's public key.
     */
    boolean verify(PurchaseData purchase) {
        try {
            return RsaSignatureVerifier.verify(publicKey, purchase.receipt, purchase.signature);
        } catch (RuntimeException e) {
            // a malformed key fails the check
            return false;
        }
    }

    /**
     * RESPONSE_CODE of a reply of Play; Play leaves it out when it is 0.
     */
    static int getResponseCode(Bundle bundle) {
        // A null bundle, or a value that is not a number, also reads as 0.
        Object response = bundle == null ? null : bundle.get("RESPONSE_CODE");
        return response instanceof Number ? ((Number) response).intValue() : 0;
    }
}
