/*
 * Connects a device billing helper to a server payment API and to a local record of unfinished
 * purchases. Those records are one JSON string under a fixed key in SakashoSystem's value store,
 * shaped {"transactions": {"<productId>": {...}}}; saveTransaction, removeTransaction and
 * loadTransactions each read the whole string, change it and write it back. The static request
 * methods build a SakashoRequest and pass the server's reply to a ResponseCallback through
 * CookedResponseDelegate. The instance methods wrap an IabHelper: startSetup must bind the billing
 * service before consumePurchase or queryInventory get past the helper's setup check. After
 * dispose nulls the helper, the try-wrapped methods return false and the null-checked ones do
 * nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
    /**
     * Owned by this manager: created in the constructor, set up by startSetup, and cleared and
     * dropped by dispose.
     */
    private IabHelper helper;
    public boolean enabled = false;

    public PurchaseManager(Context context) {
        helper = new IabHelper(context, null);
    }

    /**
     * Builds the price by keeping only the ASCII digits of the formatted price and parsing them,
     * so "¥1,200" gives 1200 and "$1.99" gives 199. If details is null the result is 0.
     */
    public static int toPriceAmount(SkuDetails details) {
        int price = 0;

        if (details != null) {
            String s = details.price;
            if (s != null) {
                StringBuilder sb = new StringBuilder(s.length());
                for (int i = 0; i < s.length(); ++i) {
                    char c = s.charAt(i);
                    if ('0' <= c && c <= '9') {
                        sb.append(c);
                    }
                }
                // The StringBuilder lines after SakashoSystem.debugLog() build log text that is never
                // used; they have no effect on the result.
                SakashoSystem.debugLog();
                new StringBuilder("normalized price: ").append(sb);
                try {
                    // An empty digit string, such as from a price with no digits, or one too long
                    // for an int makes parseInt throw. The catch leaves price at 0 so the micros
                    // fallback below runs.
                    price = Integer.parseInt(sb.toString());
                } catch (Throwable tr) {
                    SakashoSystem.debugLog();
                    new StringBuilder("Can't parse formatted price: ").append(s);
                }
            } else {
                SakashoSystem.debugLog();
                new StringBuilder("formatted price is null").append(s);
            }
            // Used when the formatted price was null or gave 0. The micros amount is divided down
            // and truncated, so 1990000 micros gives 1 and 500000 gives 0.
            if (price == 0) {
                long am = details.priceAmountMicros;
                if (0 < am) {
                    price = (int)(am / 1000000L);
                }
            }
        }

        return price;
    }

    /**
     * A purchase the client still has to settle with the server. It can be read from
     * colon-separated text by decode, or stored as JSON through saveTransaction and
     * loadTransactions.
     */
    public static final class PendingTransaction {
        public int productId;
        public String transactionId;
        public String platformProductId;
        public int platformPrice;
        public long platformPriceAmountMicros;
        public String platformCurrencyCode;
        public int recoveryAction;

        /**
         * Parses "productId:transactionId:platformPrice:" with an optional "micros:currency" after
         * it. For example "5:abc:120:1200000:JPY" gives 5, "abc", 120, 1200000 and "JPY".
         * "5:null:null:" gives productId 5, a null transactionId and price 0. Returns null if a
         * required colon is missing or a number fails to parse. platformProductId and
         * recoveryAction are never set here, so they stay null and 0.
         */
        public static PendingTransaction decode(String encoded) {
            if (encoded == null) return null;
            PendingTransaction tr = new PendingTransaction();

            int start = 0, end = 0;

            end = encoded.indexOf(":", start);
            if (end < 0) {
                SakashoSystem.debugLog();
                new StringBuilder("Can't decode encoded transaction(productId): ").append(encoded);
                return null;
            }

            try {
                tr.productId = Integer.parseInt(encoded.substring(start, end));
            }
            catch (Throwable tr_) {
                SakashoSystem.debugLog();
                new StringBuilder("Can't decode encoded transaction(productId): ").append(encoded);
                return null;
            }
            // Moves past the colon just found, so the next indexOf searches the following field.
            start = end + 1;

            end = encoded.indexOf(":", start);
            if (end < 0) {
                SakashoSystem.debugLog();
                new StringBuilder("Can't decode encoded transaction(transactionId): ").append(encoded);
                return null;
            }

            String strVal = encoded.substring(start, end);
            // The literal text "null" stands for an absent value and leaves the field null.
            if (!strVal.equals("null")) {
                tr.transactionId = strVal;
            }
            start = end + 1;

            end = encoded.indexOf(":", start);
            if (end < 0) {
                SakashoSystem.debugLog();
                new StringBuilder("Can't decode encoded transaction(platformPrice): ").append(encoded);
                return null;
            }

            // A "null" price leaves platformPrice at 0 instead of failing the parse.
            strVal = encoded.substring(start, end);
            if (!strVal.equals("null")) {
                try {
                    tr.platformPrice = Integer.parseInt(strVal);
                }
                catch (Throwable tr_) {
                    SakashoSystem.debugLog();
                    new StringBuilder("Can't decode encoded transaction(platformPrice): ").append(encoded);
                    return null;
                }
            }
            start = end + 1;

            end = encoded.indexOf(":", start);
            if (end < 0) {
                // micros and currency code are optional in the encoded form
                SakashoSystem.debugLog();
            } else {
                // This field has no "null" check, so the text "null" here makes parseLong throw
                // and decode return null.
                strVal = encoded.substring(start, end);
                try {
                    tr.platformPriceAmountMicros = Long.parseLong(strVal);
                } catch (Throwable tr_) {
                    SakashoSystem.debugLog();
                    new StringBuilder("Can't decode encoded transaction(platformPriceAmountMicros): ").append(encoded);
                    return null;
                }
                start = end + 1;

                if (end < 0) {
                    SakashoSystem.debugLog();
                    new StringBuilder("Can't decode encoded transaction(platformCurrencyCode): ").append(encoded);
                    return null;
                }

                // The currency is everything after the fourth colon, so it may itself contain
                // colons.
                strVal = encoded.substring(start);
                if (!strVal.equals("null")) {
                    tr.platformCurrencyCode = strVal;
                }
            }

            return tr;
        }

        /**
         * Leaves every field at its default; decode fills them in afterwards.
         */
        public PendingTransaction() {}

        @Override
        public final String toString() {
            return "Transaction [productId=" + productId
                    + ",transactionId=" + transactionId
                    + ",platformProductId=" + platformProductId
                    + ",platformPrice=" + platformPrice
                    + ",platformPriceAmountMicros=" + platformPriceAmountMicros
                    + ",platformCurrencyCode=" + platformCurrencyCode
                    + ",recoveryAction=" + recoveryAction
                    + "]";
        }

        /**
         * The price and micros are boxed so that loadTransactions can pass null for a key missing
         * from the stored JSON. A null leaves the field at 0.
         */
        public PendingTransaction(
                int productId, String transactionId, String platformProductId
                , Integer platformPrice
                , Long platformPriceAmountMicros, String platformCurrencyCode
                , int recoveryAction) {
            super();
            this.productId = productId;
            this.transactionId = transactionId;
            this.platformProductId = platformProductId;
            if (platformPrice != null) {
                this.platformPrice = platformPrice;
            }
            if (platformPriceAmountMicros != null) {
                this.platformPriceAmountMicros = platformPriceAmountMicros;
            }
            this.platformCurrencyCode = platformCurrencyCode;
            this.recoveryAction = recoveryAction;
        }

        /**
         * The key under which SakashoSystem stores the whole transaction JSON string.
         */
        static final String SHARED_PREFS_NAME = "SAKASHO_PAYMENT_TRANSACTION";
    }

    //------------------------------------------------------------------------------
    ////////// Load/Save

    static boolean hasStoredTransaction(String packageName) {
        return SakashoSystem.removeValueFor(packageName, PendingTransaction.SHARED_PREFS_NAME);
    }

    /**
     * Stores tr under its productId as a decimal string key, so each product holds at most one
     * entry. When overwrite is false and an entry exists, nothing is written and false is
     * returned. True is returned only after the updated JSON has been written back.
     */
    public static boolean saveTransaction(boolean overwrite, final PendingTransaction tr) {
        SakashoSystem.debugLog();
        new StringBuilder("saveTransaction(").append(overwrite).append(", ").append(tr).append(")");

        String json = SakashoSystem.getValue(PendingTransaction.SHARED_PREFS_NAME);
        JSONObject root = null;
        if (json != null) {
            try {
                // If the stored text does not parse, root stays null and a fresh root replaces it
                // below. Any entries in that text are then lost on this write.
                root = new JSONObject(json);
            } catch (JSONException e) {
                SakashoSystem.debugLog();
                new StringBuilder("Can't happen! json: ").append(json);
            }
        }
        if (root == null) root = new JSONObject();

        JSONObject transactions = root.optJSONObject("transactions");
        if (transactions == null) {
            transactions = new JSONObject();
            try {
                root.put("transactions", transactions);
            } catch (JSONException e) {
                SakashoSystem.debugLog();
                return false;
            }
        }

        try {
            JSONObject tn = new JSONObject();

            if (tr.transactionId != null) tn.put("transactionId", tr.transactionId);
            if (tr.platformProductId != null) tn.put("platformProductId", tr.platformProductId);
            // platformPrice, platformPriceAmountMicros and recoveryAction are always written, even
            // when 0. This is why loadTransactions' has() checks find them for entries saved here.
            tn.put("platformPrice", tr.platformPrice);
            tn.put("platformPriceAmountMicros", tr.platformPriceAmountMicros);
            // org.json's put with a null value stores no key, so a null currency is simply absent
            // and loadTransactions reads it back as null.
            tn.put("platformCurrencyCode", tr.platformCurrencyCode);
            tn.put("recoveryAction", tr.recoveryAction);

            String key = String.valueOf(tr.productId);

            // The check runs after tn is built, but returns before anything is stored, so the
            // saved data is unchanged.
            if (!overwrite && transactions.has(key)) {
                // abandon saving transaction
                SakashoSystem.debugLog();
                new StringBuilder("Transaction info already exists: ").append(transactions.get(key));
                return false;
            }

            transactions.put(key, tn);
        } catch (JSONException e) {
            SakashoSystem.debugLog();
            return false;
        }

        // The whole root is written back, so every other product's entry is kept as it was read.
        SakashoSystem.putValue(PendingTransaction.SHARED_PREFS_NAME, root.toString());

        SakashoSystem.debugLog();
        new StringBuilder("saved transaction json: ").append(root);

        return true;
    }

    /**
     * Counts "nothing stored" and "no transactions map" as success. Returns false only when the
     * stored text cannot be parsed, and then leaves it unchanged. Removing a productId that has no
     * entry still rewrites the same JSON and returns true.
     */
    public static boolean removeTransaction(int productId) {
        SakashoSystem.debugLog();
        new StringBuilder("removeTransaction(").append(productId).append(")");

        String json = SakashoSystem.getValue(PendingTransaction.SHARED_PREFS_NAME);
        if (json == null) return true;

        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            SakashoSystem.debugLog();
            new StringBuilder("Can't parse transaction json: ").append(json);
            return false;
        }

        JSONObject transactions = root.optJSONObject("transactions");
        if (transactions == null) return true;

        transactions.remove(String.valueOf(productId));

        SakashoSystem.putValue(PendingTransaction.SHARED_PREFS_NAME, root.toString());

        return true;
    }

    //------------------------------------------------------------------------------
    ////////// Load

    public static List<PendingTransaction> loadTransactions() {
        SakashoSystem.debugLog();

        // Rebuilds every stored entry as a PendingTransaction. It returns an empty, unmodifiable
        // list when nothing is stored, the text does not parse, or the map is missing. The list
        // order follows JSONObject's key iteration, not the order of saving.
        String json = SakashoSystem.getValue(PendingTransaction.SHARED_PREFS_NAME);

        SakashoSystem.debugLog();
        new StringBuilder("json: ").append(json);

        if (json == null) {
            SakashoSystem.debugLog();
            return Collections.emptyList();
        }

        JSONObject root = null;
        try {
            root = new JSONObject(json);
        } catch (JSONException e) {
            SakashoSystem.debugLog();
            new StringBuilder("Can't parse transaction json: ").append(json);
            return Collections.emptyList();
        }

        JSONObject transactions = root.optJSONObject("transactions");
        if (transactions == null) {
            SakashoSystem.debugLog();
            return Collections.emptyList();
        }

        List<PendingTransaction> list = new ArrayList<PendingTransaction>();
        // Keys are productIds written by saveTransaction. A key that is not an integer makes
        // Integer.parseInt throw out of this method.
        for (Iterator<String> iter = transactions.keys(); iter.hasNext();) {
            String key = iter.next();
            JSONObject value = transactions.optJSONObject(key);
            // A value that is not a JSON object, for example a number stored under a productId
            // key, is skipped instead of failing the whole load.
            if (value == null) {
                SakashoSystem.debugLog();
                new StringBuilder("[SKIP] Transaction value is empty somwhow. key: ").append(key);
                continue;
            }

            // Missing numeric fields become null, so the constructor leaves them at 0 instead of
            // using optInt's fallback.
            Integer platformPrice = null;
            if (value.has("platformPrice")) {
                platformPrice = Integer.valueOf(value.optInt("platformPrice"));
            }

            Long platformPriceAmountMicros = null;
            if (value.has("platformPriceAmountMicros")) {
                platformPriceAmountMicros = Long.valueOf(value.optLong("platformPriceAmountMicros"));
            }

            // recoveryAction falls back to 1 when the entry has no such key.
            list.add(new PendingTransaction(
                    Integer.parseInt(key), JsonFieldReader.optStringOr(value, "transactionId", null),
                    JsonFieldReader.optStringOr(value, "platformProductId", null), platformPrice,
                    platformPriceAmountMicros, JsonFieldReader.optStringOr(value, "platformCurrencyCode", null),
                    value.optInt("recoveryAction", 1)));
        }
        return list;
    }

    /**
     * Sends apiPath with SakashoRequest's default HTTP method and no body. The reply reaches
     * resCallback through CookedResponseDelegate.
     */
    public static void sendGet(String apiPath, ResponseCallback resCallback) {
        SakashoRequest request = new SakashoRequest();

        request.apiPath = apiPath;
        request.send(new CookedResponseDelegate(resCallback));
    }

    /**
     * Creates a server transaction by POSTing the caller's JSON text unchanged to the fixed
     * transaction path.
     */
    public static void postTransaction(String json, ResponseCallback resCallback) {
        SakashoRequest request = new SakashoRequest();

        request.apiPath = "/v2/payment/transaction";
        request.httpMethod = SakashoRequest.HttpMethod.POST;
        request.requestBody = new CookedRequestBody(json);
        request.send(new CookedResponseDelegate(resCallback));
    }

    /**
     * transactionId goes through UrlEncoder.urlEncode before it becomes the final path segment,
     * then the JSON body is POSTed there.
     */
    public static void updateTransaction(String transactionId, String json, ResponseCallback resCallback) {
        SakashoRequest request = new SakashoRequest();

        request.apiPath = "/v2/payment/transaction/" + UrlEncoder.urlEncode(transactionId);
        request.httpMethod = SakashoRequest.HttpMethod.POST;
        request.requestBody = new CookedRequestBody(json);
        request.send(new CookedResponseDelegate(resCallback));
    }

    /**
     * Sends {"action": action} to the server. With a transactionId it is a PUT to that
     * transaction's path. Without one it is a DELETE on the product path, so productId 7 with
     * action 2 gives DELETE /v2/payment/product_transaction/7 with body {"action":2}.
     */
    public static void sendTransactionAction(int productId, String transactionId, int action, final ResponseCallback resCallback) {
        JSONObject root = new JSONObject();
        try {
            root.put("action", action);
        } catch (JSONException e) {
            SakashoSystem.debugLog();
            ErrorDispatcher.respondErrorCode(resCallback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
        }

        String apiPath;
        int httpMethod;

        if (transactionId != null) {
            apiPath = "/v2/payment/transaction/" + UrlEncoder.urlEncode(transactionId);
            httpMethod = SakashoRequest.HttpMethod.PUT;
        } else {
            apiPath = "/v2/payment/product_transaction/" + productId;
            httpMethod = SakashoRequest.HttpMethod.DELETE;
        }

        SakashoRequest request = new SakashoRequest();

        request.apiPath = apiPath;
        request.httpMethod = httpMethod;
        request.requestBody = new CookedRequestBody(root.toString());
        request.send(new CookedResponseDelegate(resCallback));
    }


    public interface ConsumeCallback {
        public void onConsumed();
    }

    public interface UpdateCallback {
        public void onResult(boolean v);
    }

    /**
     * Unbinds only when both a connection and a context exist, that is after startSetup reached
     * the bind step. It then marks the helper disposed, clears its references, and drops this
     * manager's reference to it.
     */
    public void dispose() {
        helper.setupDone = false;
        if (helper.serviceConnection != null && helper.context != null) {
            helper.context.unbindService(helper.serviceConnection);
        }
        helper.disposed = true;
        helper.context = null;
        helper.serviceConnection = null;
        helper.service = null;
        helper.purchaseListener = null;
        helper = null;
    }

    /**
     * Only the helper's debugLog flag is changed. checkNotDisposed runs first, so a helper already
     * marked disposed throws here.
     */
    public final void setEnabled(boolean enabled) {
        if (helper != null) {
            helper.checkNotDisposed();
            helper.debugLog = enabled;
        }
    }

    /**
     * Throws if the helper is already set up. The connection object holds the helper and the
     * listener so the bind result can be passed on. If no service resolves for the intent, the
     * listener gets an IabResult with code 3 at once and no bind is tried.
     */
    public final void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        if (helper != null) {
            helper.checkNotDisposed();
            if (helper.setupDone) throw new IllegalStateException("IAB helper is already set up.");

            helper.serviceConnection = new BillingServiceConnection(helper, listener);

            // Setting the package limits the lookup and the bind to the service inside that one
            // package.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            List<ResolveInfo> services = helper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (services == null || services.isEmpty()) {
                // No service available to handle that Intent
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
                }
            }
            else {
                helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * The key is stored on the helper. Calls before construction or after dispose are ignored
     * because of the null check.
     */
    public final void setPublicKey(String key) {
        SakashoSystem.debugLog();
        new StringBuilder("setIabPublicKey(").append(key).append(")");
        if (helper != null) {
            helper.publicKey = key;
        }
    }

    public final String getPublicKey() {
        return helper == null ? null : helper.publicKey;
    }

    /**
     * Starts an "inapp" purchase with request code 10001. The result must later come through
     * handleActivityResult with that same code. Any Throwable, including a null helper after
     * dispose, gives false.
     */
    public final boolean launchInAppPurchase(Activity act, String sku, IabHelper.OnPurchaseFinishedListener listener, String args) {
        try {
            helper.launchPurchaseFlow(act, sku, "inapp", 10001, listener, args);
            return true;
        } catch (Throwable tr) {
            SakashoSystem.debugLog();
            return false;
        }
    }

    /**
     * Same flow as launchInAppPurchase, but with item type "subs".
     */
    public final boolean launchSubscriptionPurchase(Activity act, String sku, IabHelper.OnPurchaseFinishedListener listener, String args) {
        try {
            helper.launchPurchaseFlow(act, sku, "subs", 10001, listener, args);
            return true;
        } catch (Throwable tr) {
            SakashoSystem.debugLog();
            return false;
        }
    }

    /**
     * Sends a synthetic result through the real result path: request code 10001, result code -1
     * and a RESPONSE_CODE extra of -1012. The pending purchase listener is then finished just as
     * it would be for a real activity result.
     */
    public final boolean simulateCancel() {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", -1012);
        return handleActivityResult(10001, -1, data);
    }

    /**
     * Returns the helper's answer, or false when the helper throws or is null.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            return helper.handleActivityResult(requestCode, resultCode, data);
        } catch (Throwable tr) {
            SakashoSystem.debugLog();
            return false;
        }
    }

    /**
     * The single item is wrapped in a list because ConsumeTask takes a list. flagStartAsync marks
     * the helper busy before the worker thread starts. The Handler is bound to the caller's
     * thread, so a thread without a Looper makes new Handler() throw, and the call returns false.
     */
    public final boolean consumePurchase(PurchaseData itemInfo, IabHelper.OnConsumeFinishedListener listener) {
        try {
            helper.checkNotDisposed();
            helper.checkSetupDone("consume");
            List<PurchaseData> singleList = new ArrayList<PurchaseData>();
            singleList.add(itemInfo);
            Handler h = new Handler();
            helper.flagStartAsync("consume");
            (new Thread(new ConsumeTask(helper, singleList, listener, h, null))).start();
            return true;
        } catch (Throwable tr) {
            SakashoSystem.debugLog();
            return false;
        }
    }

    /**
     * The Handler is created first, so the same Looper rule applies. The setup and async checks
     * then run before the inventory worker thread is started.
     */
    public final boolean queryInventory(IabHelper.OnInventoryQueryListener listener) {
        try {
            Handler h = new Handler();
            helper.checkNotDisposed();
            helper.checkSetupDone("queryInventory");
            helper.flagStartAsync("refresh inventory");
            (new Thread(new InventoryQueryTask(helper, true, null, listener, h))).start();
            return true;
        } catch (Throwable tr) {
            SakashoSystem.debugLog();
            return false;
        }
    }

    /**
     * Asks the helper for "inapp" product details. A thrown error, such as a null helper after
     * dispose, gives false.
     */
    public final boolean queryInAppDetails(ArrayList<String> productList, IabHelper.SkuDetailsQueryListener listener) {
        try {
            helper.querySkuDetails("inapp", productList, listener);
            return true;
        } catch (Throwable tr) {
            SakashoSystem.debugLog();
            return false;
        }
    }

    /**
     * Same query as queryInAppDetails, for "subs" products.
     */
    public final boolean querySubscriptionDetails(ArrayList<String> productList, IabHelper.SkuDetailsQueryListener listener) {
        try {
            helper.querySkuDetails("subs", productList, listener);
            return true;
        } catch (Throwable tr) {
            SakashoSystem.debugLog();
            return false;
        }
    }

    /**
     * Builds the same request as sendGet: apiPath with the default method and no body, with the
     * reply sent to resCallback.
     */
    public static void sendRequestGet(String apiPath, ResponseCallback resCallback) {
        SakashoRequest request = new SakashoRequest();

        request.apiPath = apiPath;
        request.send(new CookedResponseDelegate(resCallback));
    }
}
