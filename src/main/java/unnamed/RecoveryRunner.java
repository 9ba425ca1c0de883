/*
 * Handles store product lists, in-app and virtual-currency purchases, lot-product boxes, balances,
 * payment history and purchase recovery. A single static instance owns a PurchaseManager:
 * initialize creates it, createPublicKeyListener and ensureInitialized use it, and dispose
 * releases it. Methods that touch the instance therefore need initialize first and no dispose
 * after it. ensureInitialized runs billing setup through SakashoSystem.post and sets the
 * initialized flag only on success. Currency id 2 is routed to the billing helper, ids of 100 and
 * above go to the virtual-currency endpoints, and id 3 is rejected.
 */
package unnamed;

import android.content.Context;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cooked API for in-app purchase and virtual currency.<br/>
 * <br/>
 * First call {@link #initialize(Context)}, then {@link #ensureInitialized(ResponseCallback)}
 * before purchasing with {@link #currencyPurchase}.<br/>
 * The public key listener is created by {@link #createPublicKeyListener()}.<br/>
 */
public class RecoveryRunner {
    /**
     * Owned by this instance: created in the constructor, and disposed and set to null only by
     * dispose.
     */
    PurchaseManager billingHelper;

    /**
     * Stays false after a failed setup, so a later ensureInitialized call starts setup again.
     */
    boolean initialized; // Set once in-app billing setup has finished successfully.

    /**
     * Replaced by initialize and set to null by dispose. Every reader except dispose uses it
     * without a null check.
     */
    static RecoveryRunner instance;

    private RecoveryRunner(final Context launchContext) {
        SakashoSystem.getLogger();

        billingHelper = new PurchaseManager(launchContext);
    }

    /**
     * Initialize the module, replacing any previous instance.
     * 
     * @param launchContext Context for starting activities/services.
     */
    public static boolean initialize(final Context launchContext) {
        // IabPurchaseFlow is reset before the new instance takes the place of the old one. The
        // method always returns true.
        IabPurchaseFlow.reset();

        instance = new RecoveryRunner(launchContext);

        return true;
    }

    /**
     * The listener passes the "android_game_base64_encoded_public_key" value to the current
     * instance's helper, even when that value is null. An instance must exist when the listener
     * fires.
     */
    public static JsonResponseCallbacks.JsonCallback createPublicKeyListener() {
        return new JsonResponseCallbacks.JsonCallback() {
            @Override
            public void onResult(JSONObject json) throws JSONException {
                final String key = JsonFieldReader.getNullableString(json, "android_game_base64_encoded_public_key");

                SakashoSystem.getLogger();
                new StringBuilder("Get app public key :").append(key);

                instance.billingHelper.setPublicKey(key);
            }
        };
    }

    /**
     * Check if IAB is available and perform setup if necessary.<br/>
     * 
     * @param callback Receives code {@link ApiErrorCode#STORE_SERVER_ERROR} when the billing setup fails.
     */
    public static void ensureInitialized(final ResponseCallback callback) {
        // The instance is captured once, so the posted setup updates the object it started with
        // even if initialize replaces the instance in the meantime.
        final RecoveryRunner binding = instance;

        // When setup is already done, a non-null callback gets 200 with empty headers and
        // EMPTY_BODY right away. Otherwise setup is posted and the answer comes later.
        if (binding.initialized) { // Already set up.
            if (callback != null) {
                callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.EMPTY_BODY);
            }
        } else { // Not yet set up. Do it now.
            SakashoSystem.getLogger();
            SakashoSystem.post(new Runnable() {

                @Override
                public void run() {
                    final boolean isDebug = SakashoSystem.isDebugBuild();
                    // The helper's enabled state follows the debug-build flag and is set before
                    // startSetup runs.
                    binding.billingHelper.setEnabled(isDebug);

                    binding.billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(final IabResult result) {
                            SakashoSystem.getLogger();

                            // On failure initialized stays false and the error carries the
                            // IabResult text as STORE_SERVER_ERROR.
                            if (!result.isSuccess()) {
                                SakashoSystem.getLogger();
                                new StringBuilder("Problem setting up in-app billing: ").append(result);
                                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to setup IAB: " + result);
                                return;
                            }

                            binding.initialized = true;

                            if (callback != null) {
                                callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.EMPTY_BODY);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Release currently used helper.
     */
    public static void dispose() {
        // Does nothing when there is no instance. Otherwise it disposes the helper and clears the
        // static instance, so initialize is needed again.
        if (instance != null) {
            final RecoveryRunner binding = instance;

            SakashoSystem.getLogger();

            if (binding.billingHelper != null) {
                binding.billingHelper.dispose();
                binding.billingHelper = null;
            }

            instance = null;
        }
    }

    /**
     * Returns the billing helper of the current instance.
     */
    public static PurchaseManager getBillingHelper() {
        // Needs a live instance, meaning initialize has run and dispose has not run since.
        return instance.billingHelper;
    }

    /**
     * Get a list of normal products. Return result to callback.
     */
    public static void getProducts(final int currencyId, final Integer label, final int productType, final String masterGroupName, final int page, final int itemsPerPage, final ResponseCallback callback) {
        // Id 0 is rejected as unspecified and id 3 as an unknown currency before any path is
        // built. The two public list methods differ only in the withItemSetDetail flag.
        if (currencyId == 0) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "currencyId not specified");
            return;
        }
        if (currencyId == 3) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.CURRENCY_ID_NOT_FOUND, null);
            return;
        }

        requestProducts(currencyId, label, productType, masterGroupName, page, itemsPerPage, false, callback);
    }
    
    /**
     * Get a list of normal products. This api also returns the detail of item set of products. Return result to callback.
     */
    public static void getProductsWithItemSetDetail(final int currencyId, final Integer label, final int productType, final String masterGroupName, final int page, final int itemsPerPage, final ResponseCallback callback) {
        if (currencyId == 0) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "currencyId not specified");
            return;
        }
        if (currencyId == 3) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.CURRENCY_ID_NOT_FOUND, null);
            return;
        }

        requestProducts(currencyId, label, productType, masterGroupName, page, itemsPerPage, true, callback);
    }

    /**
     * Builds the product list path. Example: currencyId 2, label null, productType 0, page 1,
     * itemsPerPage 20 and no detail give
     * "/v2/payment/products?page=1&ipp=20&currency_id=3&type=0".
     */
    private static void requestProducts(final int currencyId, final Integer label, final int productType, final String masterGroupName, final int page, final int itemsPerPage, final boolean withItemSetDetail, final ResponseCallback callback) {
        final StringBuilder buf = new StringBuilder();

        final String targetName = "products";

        buf.append("/v2/payment/").append(targetName);

        buf.append("?page=").append(page);
        buf.append("&ipp=").append(itemsPerPage);
        buf.append("&currency_id=");
        // Example: currencyId 2 produces "&currency_id=3"; every other id is sent unchanged.
        if (currencyId == 2) { // Currency 2 is sent as id 3
            buf.append(3);
        } else {
            buf.append(currencyId);
        }

        if (label != null) {
            buf.append("&label=").append(label);
        }

        // masterGroupName is allowed only with productType 3. The check comes after the path
        // prefix is built but before any request, so nothing is sent on error.
        if (masterGroupName != null && productType != 3) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "Unsupported productType with masterGroupName: " + productType);
            return;
        }

        // Types 0 to 2 only add "type". Type 3 also needs a non-empty masterGroupName, which is
        // URL-encoded into master_group_name. Any other type is rejected.
        switch (productType) {
        case 0:
        case 1:
        case 2:
            buf.append("&type=").append(productType);
            break;
        case 3:
            // masterGroupName is required
            try {
                ParamValidator.checkStringNotEmpty(masterGroupName);
            } catch (final IllegalArgumentException e) {
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "masterGroupName required");
                return;
            }
            buf.append("&type=").append(productType);
            buf.append("&master_group_name=").append(UrlEncoder.urlEncode(masterGroupName));
            break;

        default:
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, "Unsupported productType: " + productType);
            return;
        }

        if (withItemSetDetail) {
            buf.append("&with_item_set_detail=true");
        }

        // This tests the caller's id, not the remapped 3. Currency 2 goes through
        // PurchaseManager.sendRequestGet with ProductInfoCallback, and every other id, including
        // 98 and 99 from recovery, uses a plain request.
        if (currencyId == 2) { // Product list for currency 2 is fetched through the billing helper
            PurchaseManager.sendRequestGet(buf.toString(), new ProductInfoCallback(callback));
        } else {
            final SakashoRequest request = new SakashoRequest();
            request.apiPath = buf.toString();

            request.send(new CookedResponseDelegate(callback));
        }
    }

    /**
     * Purchase products. Return result to callback.<br/>
     */
    public static void currencyPurchase(final int productId, final int quantity, final int clientVirtualCurrencyId, final ResponseCallback callback) {
        // All work is posted through SakashoSystem.post, so validation errors also reach the
        // callback asynchronously.
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {

                // Routing: id 2 starts an in-app purchase and needs quantity exactly 1. Id 3 gets
                // CURRENCY_ID_NOT_FOUND. Ids of 100 and above POST to "/v2/virtual_currency".
                // Every other id, such as 0, 50 or 99, also gets CURRENCY_ID_NOT_FOUND.
                if (clientVirtualCurrencyId == 2) {
                    // Start in-app purchase.
                    if (quantity != 1) {
                        ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                        return;
                    }

                    IabPurchaseFlow.start(instance.billingHelper, productId, quantity, callback);
                } else {
                    if (clientVirtualCurrencyId == 3) {
                        ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.CURRENCY_ID_NOT_FOUND, null);
                        return;
                    }
                    
                    if (clientVirtualCurrencyId >= 100) {
                        final CurrencyPurchase cp = new CurrencyPurchase(productId, quantity, clientVirtualCurrencyId, callback);
                        SakashoSystem.getLogger();
                        new StringBuilder("currencyPurchase(").append(cp.productId).append(", ").append(cp.quantity).append(", ")
                                .append(cp.clientVirtualCurrencyId).append(")");
                        
                        // Example body for product 10, quantity 2 and currency 100: "product_id"
                        // 10, "quantity" 2, "client_virtual_currency_id" 100.
                        final JSONObject object = new JSONObject();
                        try {
                            object.put("product_id", cp.productId);
                            object.put("quantity", cp.quantity);
                            object.put("client_virtual_currency_id", cp.clientVirtualCurrencyId);
                        } catch (final JSONException e) {
                            ErrorDispatcher.respondError(cp.callback, e.getMessage());
                            return;
                        }

                        final SakashoRequest request = new SakashoRequest();
                        request.apiPath = "/v2/virtual_currency";
                        request.httpMethod = SakashoRequest.HttpMethod.POST;
                        request.requestBody = new CookedRequestBody(object.toString());
                        request.send(new CookedResponseDelegate(cp.callback));
                    } else {
                        ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.CURRENCY_ID_NOT_FOUND, null);
                    }
                }
            }
        });
    }

    /**
     * Purchase products with virtual currency. Return result to callback.<br/>
     * In addition, player can save data with this api.<br/>
     */
    public static void currencyPurchaseWithData(final int productId, final int quantity, final int clientVirtualCurrencyId,
            final String[] itemKeys, final String savedDataJson, final boolean sendAsPost, final ResponseCallback callback) {
        SakashoSystem.post(new Runnable() {
            @Override
            public void run() {

                // Only ids of 100 and above are accepted here. Smaller ids, including 2, get
                // ILLEGAL_ARGUMENT rather than CURRENCY_ID_NOT_FOUND.
                if (clientVirtualCurrencyId >= 100) {
                    final CurrencyPurchase cp = new CurrencyPurchase(productId, quantity, clientVirtualCurrencyId, callback);
                    // Check parameters.
                    try {
                        // itemKeys must pass the non-empty check before the saved data is parsed.
                        ParamValidator.checkStringArrayNotEmpty(itemKeys);
                    } catch (final IllegalArgumentException e) {
                        ErrorDispatcher.respondErrorCode(cp.callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                        return;
                    }

                    SakashoSystem.getLogger();
                    new StringBuilder("currencyPurchase(").append(cp.productId).append(", ").append(cp.quantity).append(", ")
                            .append(cp.clientVirtualCurrencyId).append(")");

                    final JSONObject data;
                    try {
                        // savedDataJson must parse as a JSON object. A JSONException or a
                        // NullPointerException both become INVALID_JSON_DATA.
                        data = new JSONObject(savedDataJson);
                    } catch (final JSONException | NullPointerException e) {
                        ErrorDispatcher.respondErrorCode(cp.callback, ApiErrorCode.INVALID_JSON_DATA, null);
                        return;
                    }

                    final JSONObject object = new JSONObject();
                    try {
                        object.put("product_id", cp.productId);
                        object.put("quantity", cp.quantity);
                        object.put("client_virtual_currency_id", cp.clientVirtualCurrencyId);
                        object.put("player_saved_data", data);
                    } catch (final JSONException e) {
                        ErrorDispatcher.respondError(cp.callback, e.getMessage());
                        return;
                    }

                    // The item keys, joined with "," by UrlEncoder.joinUrlEncoded, form the path
                    // segment, and "dont_delete=true" is always appended.
                    final String encodedGroupNames = UrlEncoder.joinUrlEncoded(itemKeys, ",");

                    final SakashoRequest request = new SakashoRequest();
                    request.apiPath = "/v2/virtual_currency/" + encodedGroupNames + "?dont_delete=true";
                    // sendAsPost selects POST and otherwise PATCH is used; the path and body are
                    // the same either way.
                    if (sendAsPost) {
                        request.httpMethod = SakashoRequest.HttpMethod.POST;
                    } else {
                        request.httpMethod = SakashoRequest.HttpMethod.PATCH;
                    }
                    request.requestBody = new CookedRequestBody(object.toString());
                    request.send(new CookedResponseDelegate(cp.callback));
                } else {
                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                }
            }
        });
    }

    /**
     * Get the box master of a lot product for the given round. Return result to callback.
     */
    public static void getBoxMaster(final int lotProductId, final int round, final ResponseCallback callback) {
        final SakashoRequest request = new SakashoRequest();

        // Example: lotProductId 7 and round 2 give
        // "/v1/payment/lot_products/7/box_master?round=2". No method is set, so the request's
        // default applies.
        request.apiPath = "/v1/payment/lot_products/" + lotProductId + "/box_master" + "?round=" + round;
        request.send(new CookedResponseDelegate(callback));
    }
    
    /**
     * Get the player box of a lot product. Return result to callback.
     */
    public static void getPlayerBox(final int lotProductId, final ResponseCallback callback) {
        final SakashoRequest request = new SakashoRequest();

        request.apiPath = "/v1/payment/lot_products/" + lotProductId + "/player_box";
        request.send(new CookedResponseDelegate(callback));
    }
    
    /**
     * Upgrade the player box of a lot product. Return result to callback.
     */
    public static void upgradePlayerBox(final int lotProductId, final ResponseCallback callback) {
        final SakashoRequest request = new SakashoRequest();

        request.apiPath = "/v1/payment/lot_products/" + lotProductId + "/player_box/upgrade";
        // The only lot-product box call here that sets a method, and it uses PUT.
        request.httpMethod = SakashoRequest.HttpMethod.PUT;
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * Get the remaining virtual currency balances for this player. Return result to callback.<br/>
     * 
     * @param currencyId Ids of the currencies. (Not empty)
     */
    public static void getVirtualCurrencyBalances(final int[] currencyId, final ResponseCallback callback) {
        // Check parameters.
        try {
            // An array that fails the non-empty check becomes ILLEGAL_ARGUMENT and no request is
            // sent.
            ParamValidator.checkIntArrayNotEmpty(currencyId);
        } catch (final IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // Joins the ids with commas: {1, 100} gives "/v2/virtual_currency/balances/1,100".
        final StringBuilder buf = new StringBuilder();
        buf.append("/v2/virtual_currency/balances/");
        for (int i = 0; i < currencyId.length; i++) {
            if (i > 0) {
                buf.append(',');
            }
            buf.append(currencyId[i]);
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = buf.toString();
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * Check the given receipt against the stored transactions of the billing helper.<br/>
     * 
     * @param receipt Json SignedData of the purchase.
     */
    public static boolean verifyPurchase(final String receipt) {
        // The answer comes from the billing helper's stored transactions, without any request.
        return PurchaseManager.hasStoredTransaction(receipt);
    }

    private static void runRecoveryProcess(final boolean recoverAll, final boolean recoverUnfinished, final ResponseCallback callback) {
        SakashoSystem.getLogger();
        new StringBuilder("runRecoveryProcess(").append(recoverAll).append(", ").append(recoverUnfinished).append(")");
        
        // Label 1 filters for unfinished purchases; with no label the product list is not
        // filtered.
        final Integer value = recoverUnfinished ? Integer.valueOf(1) : null;
        
        // recoverAll selects 99 and otherwise 98; neither is 0 or 3, so getProducts lets them
        // through. The list is then requested with type 1, page 1 and itemsPerPage 0.
        final int expectedCurrencyId = recoverAll ? 99 : 98;

        getProducts(expectedCurrencyId, value, 1, null, 1, 0, new ResponseCallback() {
            @Override
            public void onResponse(final int statusCode, final ResponseHeader[] headers, final byte[] body) {

                // The product list body is not passed on; a successful fetch only triggers
                // recovery. Recovery is posted and uses the instance's helper as it is at run
                // time.
                SakashoSystem.post(new Runnable() {
                    @Override
                    public void run() {

                        // Do actual recovery.
                        IabPurchaseFlow.runRecoveryProcess(instance.billingHelper, recoverAll, callback);
                    }
                });
            }

            @Override
            public void onError(final int statusCode, final String message, final byte[] body) {
                // A null callback is allowed: errors are then dropped and getToken reports 0.
                if (callback != null) {
                    callback.onError(statusCode, message, body);
                }
            }

            @Override
            public int getToken() {
                return callback != null ? callback.getToken() : 0;
            }
        });
    }

    /**
     * Start the recovery of iab purchases, including currency id 99 products.<br/>
     */
    public static void recoverPurchases(final ResponseCallback callback) {
        runRecoveryProcess(true, false, callback);
    }

    /**
     * Start the recovery of unfinished iab purchases, using currency id 98 products.<br/>
     */
    public static void recoverUnfinishedPurchases(final ResponseCallback callback) {
        runRecoveryProcess(false, true, callback);
    }
    
    public static void getProductsBoughtQuantity(final int[] productIds, final ResponseCallback callback) {
        try {
            // Product ids must pass the non-empty check and are joined with "," by
            // ResponseDecoder.join into the path segment.
            ParamValidator.checkIntArrayNotEmpty(productIds);
        } catch (final IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        final String groupIds = ResponseDecoder.join(productIds, ",");

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v2/payment/products_bought_quantity_by_group/" + groupIds;
        request.send(new CookedResponseDelegate(callback));
    }

    /**
     * Get payment history starting from the given cursor.<br/>
     */
    public static void getPaymentHistory(final String cursor, final ResponseCallback callback) {
        final String encoded = UrlEncoder.urlEncode(cursor);

        final SakashoRequest request = new SakashoRequest();
        // A null cursor gives "/v2/payment" with no query; otherwise the encoded cursor is added
        // as "cursor". The method is set to GET explicitly.
        request.apiPath = (cursor == null) ? "/v2/payment" : "/v2/payment?cursor=" + encoded;
        request.httpMethod = SakashoRequest.HttpMethod.GET;
        request.send(new CookedResponseDelegate(callback));
    }
}
