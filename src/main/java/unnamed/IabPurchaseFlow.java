/*
 * Runs one Google Play in-app purchase as a chain of asynchronous callbacks, and recovers
 * unfinished purchases after a restart. start fetches the server product, checks the public key,
 * reads the store price, saves a local pending record, creates a server transaction and opens the
 * purchasing screen. launchCurrentPurchaseFlow then launches the store UI, and a successful result
 * goes through closeTransaction to the server and then to consumePurchase. Static state
 * (flowActive, current, purchaseActivity, recoveryActive) is read and changed only under the class
 * lock, so a purchase flow and a recovery run hold one shared slot in turn. runRecoveryProcess
 * takes that slot, matches saved records against the store inventory, chains RecoveryItem objects
 * and reports the results as JSON.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivity;
import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP(Google Play Billing)の購入フローを担当するクラス。
 * 同時に一つの購入フローのみ動くようにするという制限を担保する。
 */
public class IabPurchaseFlow {

    /**
     * Store helper used for the public key, SKU query, purchase launch, simulated cancel and
     * activity results; unlike the other fields it is not final.
     */
    PurchaseManager helper;
    /**
     * Read only when the create-transaction JSON is built; the store purchase itself always covers
     * one SKU.
     */
    final int quantity;
    /**
     * Filled in step by step: productId in the constructor, platformProductId from the server
     * product, the price fields from SKU details, and transactionId from the create response. It
     * is saved with saveTransaction and its fields make up the purchase payload.
     */
    final PurchaseManager.PendingTransaction transaction = new PurchaseManager.PendingTransaction();
    /**
     * Caller's callback; it may be null, so direct calls check it first and getToken falls back to
     * 0.
     */
    final ResponseCallback callback;

    ////////////////////////////////////////////////////////////////////////////
    /// インスタンス ///
    ////////////////////////////////////////////////////////////////////////////

    private IabPurchaseFlow(PurchaseManager helper, int productId, int quantity, ResponseCallback callback) {
        // The constructor is private, so start is the only place instances are made and acquire
        // the flow slot.
        this.helper = helper;
        this.transaction.productId = productId;
        this.quantity = quantity;
        this.callback = callback;
    }

    /**
     * Clears the flow flag, current and purchaseActivity without finishing the activity, unlike
     * releaseFlow. recoveryActive is left as it is; the next tryAcquireFlow clears it.
     */
    static void reset() {
        flowActive = false;
        current = null;
        purchaseActivity = null;
    }

    public static void start(PurchaseManager helper, int productId, int quantity, ResponseCallback callback) {
        // The flow object is built before acquiring the slot so that a rejection can still be
        // reported through its callback.
        final IabPurchaseFlow flow = new IabPurchaseFlow(helper, productId, quantity, callback);

        // 他の購入フローが動作していない場合にのみ開始できる。
        if (!tryAcquireFlow(flow)) {
            // Nothing static has changed at this point, so returning without releaseFlow leaves
            // the running flow or recovery untouched.
            ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
            return;
        }

        SakashoSystem.debugLog();

        // Asks the server for the product record; the numeric product id is concatenated straight
        // into the path.
        PurchaseManager.sendGet("/v2/payment/product/" + flow.transaction.productId + "?currency_id=3", new ResponseCallback() {

            @Override
            public void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
                // The body is decoded to text before parsing; every failure path from here on must
                // call releaseFlow, because the slot is already held.
                String responseJson = ResponseDecoder.decode(body);

                SakashoSystem.debugLog();

                JSONObject product;
                try {
                    JSONObject responseJsonObject = new JSONObject(responseJson);
                    // Malformed JSON, or JSON without a "product" object, throws JSONException and
                    // ends the flow as an internal client error.
                    product = responseJsonObject.getJSONObject("product");
                } catch (JSONException e) {
                    SakashoSystem.debugLog();
                    releaseFlow();
                    ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                    return;
                }

                // Null is passed as the fallback, so a missing field reaches the blank check below
                // as null.
                flow.transaction.platformProductId = JsonFieldReader.optStringOr(product, "platform_product_id", null);

                // Null, empty or whitespace-only ids are rejected; for example "  " trims to
                // length 0 and ends with PLATFORM_PRODUCT_ID_NOT_REGISTERED.
                if (flow.transaction.platformProductId == null || flow.transaction.platformProductId.trim().length() == 0) {
                    releaseFlow();
                    ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.PLATFORM_PRODUCT_ID_NOT_REGISTERED, null);
                    return;
                }

                // The rest of the flow runs only on this callback's success branch; its error
                // branch releases the slot and forwards the error unchanged.
                RecoveryRunner.ensureInitialized(new ResponseCallback() {

                    @Override
                    public void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
                        // Without a public key, no store call is made and the flow ends here.
                        if (flow.helper.getPublicKey() == null) {
                            releaseFlow();
                            ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.IAB_APP_PUBLIC_KEY_NOT_FOUND, null);
                            return;
                        }
                        
                        SakashoSystem.debugLog();

                        // The query holds exactly one SKU, the platform id from the server, and
                        // the listener reads back only that key.
                        ArrayList<String> skus = new ArrayList<String>();
                        skus.add(flow.transaction.platformProductId);
                        // The return value says only whether the query started; the price is read
                        // later in the listener.
                        boolean isStarted = flow.helper.queryInAppDetails(skus, new IabHelper.SkuDetailsQueryListener() {

                            public void onSkuDetailsQueryFinished(IabResult result, Map<String, SkuDetails> itemDetails) {
                                SkuDetails skuDetails;
                                // skuDetails can be null here, either from a failed query or from
                                // a SKU missing in the map. toPriceAmount receives it either way,
                                // and only a nonzero price lets the code go on to read skuDetails
                                // fields.
                                if (result.isFailure()) {
                                    SakashoSystem.debugLog();
                                    skuDetails = null;
                                } else {
                                    skuDetails = itemDetails.get(flow.transaction.platformProductId);
                                }

                                SakashoSystem.debugLog();

                                int price = PurchaseManager.toPriceAmount(skuDetails);

                                if (price == 0) {
                                    releaseFlow();
                                    // The store result text is appended to the message, so the
                                    // caller can see why pricing failed.
                                    ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to get price: " + result);
                                    return;
                                }

                                // The store price, micros amount and currency are kept on the
                                // transaction so they reach the create request and, later, the
                                // purchase payload and receipt.
                                flow.transaction.platformPrice = price;
                                flow.transaction.platformPriceAmountMicros = skuDetails.priceAmountMicros;
                                flow.transaction.platformCurrencyCode = skuDetails.priceCurrencyCode;
                                
                                SakashoSystem.debugLog();

                                // 購入フローを開始(start)するために、課金サーバにトランザクションを作成する。
                                JSONObject item = new JSONObject();
                                try {
                                    // The request carries the server product id, the quantity and
                                    // the store pricing exactly as read above.
                                    item.put("product_id", flow.transaction.productId);
                                    item.put("quantity", flow.quantity);
                                    item.put("price", flow.transaction.platformPrice);
                                    item.put("price_amount_micros", flow.transaction.platformPriceAmountMicros);
                                    item.put("currency_code", flow.transaction.platformCurrencyCode);
                                } catch (JSONException e) {
                                    SakashoSystem.debugLog();
                                    releaseFlow();
                                    ErrorDispatcher.respondError(flow.callback, "Can't build json object: " + e.getMessage());
                                    return;
                                }

                                final String createTransactionRequestJson = item.toString();

                                // 購入フローの開始記録を残す
                                flow.transaction.recoveryAction = 1;
                                // The first argument is false for this first save and true once
                                // the transaction id is known. A false return ends the flow with
                                // PRODUCT_TRANSACTION_EXISTS and leaves the existing record alone.
                                if (!PurchaseManager.saveTransaction(false, flow.transaction)) {
                                    releaseFlow();
                                    ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.PRODUCT_TRANSACTION_EXISTS, null);
                                    return;
                                }

                                // Creates the server-side transaction from the JSON built above;
                                // its callbacks decide whether the local record survives.
                                PurchaseManager.postTransaction(createTransactionRequestJson, new ResponseCallback() {

                                    public void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
                                        String responseJson = ResponseDecoder.decode(body);

                                        SakashoSystem.debugLog();

                                        JSONObject json;
                                        try {
                                            json = new JSONObject(responseJson);
                                            // A response without transaction_id goes to fail with
                                            // action 1, which reports to the server and removes
                                            // the local record only if that report succeeds.
                                            flow.transaction.transactionId = json.getString("transaction_id");
                                        } catch (JSONException e) {
                                            SakashoSystem.debugLog();
                                            flow.fail(1, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                                            return;
                                        }

                                        // 取得したトランザクションIDを含めて記録を更新する。
                                        PurchaseManager.saveTransaction(true, flow.transaction);

                                        SakashoSystem.debugLog();

                                        Activity currentActivity = SakashoSystem.getActivity();

                                        // Opens the purchasing screen as a new activity, started
                                        // from the application context of the current activity.
                                        // The store UI itself is launched through
                                        // launchCurrentPurchaseFlow.
                                        currentActivity.startActivity(new Intent(currentActivity.getApplicationContext(), SakashoIabPurchasingActivity.class));

                                        // This watchdog thread waits for recoveryActive to be set,
                                        // and abandons the flow if nobody sets it in time.
                                        new Thread(new Runnable() {

                                            public void run() {
                                                SakashoSystem.debugLog();

                                                long startedMilis = System.currentTimeMillis();
                                                // Polls every 100 ms for up to 5000 ms. If another
                                                // caller runs tryAcquireRecovery after 1.2 s, the
                                                // loop stops on the next tick. If nobody does, it
                                                // exits after about 50 sleeps.
                                                while (!isRecoveryRunning() && System.currentTimeMillis() - startedMilis < 5000) {
                                                    try {
                                                        // An interrupt only cuts one sleep short; the 5000
                                                        // ms deadline still bounds the loop.
                                                        Thread.sleep(100);
                                                    } catch (InterruptedException e) {
                                                        // ignore
                                                    }
                                                }

                                                // tryAcquireRecovery is a one-shot latch. If someone
                                                // else already took it, the purchase is in progress
                                                // and this thread ends silently. If this thread
                                                // takes it, the flow is declared failed.
                                                if (!tryAcquireRecovery()) {
                                                    SakashoSystem.debugLog();
                                                    return;
                                                }

                                                SakashoSystem.debugLog();

                                                // Releasing also finishes any purchasing activity
                                                // recorded by launchPurchaseFlow.
                                                releaseFlow();

                                                // The error callback is handed to SakashoSystem.post
                                                // rather than called on this background thread.
                                                SakashoSystem.post(new Runnable() {

                                                    public void run() {
                                                        ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.PURCHASING_FAILED, null);
                                                    }
                                                });
                                            }
                                        }).start();
                                    }

                                    // The error code is first resolved against the response body,
                                    // so the checks below see the server's own code when there is
                                    // one.
                                    public void onError(int statusCode, String errorCode, byte[] body) {
                                        errorCode = ErrorCodeParser.resolveErrorCode(errorCode, body);

                                        // ネットワークエラー・サーバエラー以外では、トランザクションの記録を削除する。
                                        if (isNotRecoverableError(errorCode)) {
                                            PurchaseManager.removeTransaction(flow.transaction.productId);
                                        }

                                        releaseFlow();

                                        if (flow.callback != null) {
                                            // The resolved code is forwarded, not the raw one
                                            // passed to this method.
                                            flow.callback.onError(statusCode, errorCode, body);
                                        }
                                    }

                                    @Override
                                    public int getToken() {
                                        // The flow keeps the caller's token, so requests made for
                                        // the flow use the same token as the caller; it is 0 when
                                        // there is no callback.
                                        return flow.callback != null ? flow.callback.getToken() : 0;
                                    }
                                });
                            }
                        });

                        // A false return means the SKU query never began; the flow ends with a
                        // store error.
                        if (!isStarted) {
                            SakashoSystem.debugLog();
                            releaseFlow();
                            ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to begin querying sku details");
                            return;
                        }
                    }

                    public void onError(int statusCode, String errorCode, byte[] body) {
                        // An initialization error releases the slot before the caller hears about
                        // it, so the caller may start again straight away.
                        releaseFlow();

                        if (flow.callback != null) {
                            flow.callback.onError(statusCode, errorCode, body);
                        }
                    }

                    @Override
                    public int getToken() {
                        return flow.callback != null ? flow.callback.getToken() : 0;
                    }
                });
            }

            public void onError(int statusCode, String errorCode, byte[] body) {
                SakashoSystem.debugLog();

                releaseFlow();

                if (flow.callback != null) {
                    flow.callback.onError(statusCode, errorCode, body);
                }
            }

            @Override
            public int getToken() {
                return flow.callback != null ? flow.callback.getToken() : 0;
            }
        });
    }

    /**
     * 現在の購入フローの購入画面を起動する。
     *
     * 購入フローが開始されていない場合は何もしない。
     */
    public static synchronized void launchCurrentPurchaseFlow(Activity activity) {
        SakashoSystem.debugLog();
        if (current == null) {
            return;
        }
        // The class lock is held across the null check and the call, so releaseFlow cannot clear
        // current in between. During recovery current is null and nothing happens.
        current.launchPurchaseFlow(activity);
    }

    /**
     * Runs under the class lock from launchCurrentPurchaseFlow; storing the activity lets
     * releaseFlow finish it when the flow ends.
     */
    private void launchPurchaseFlow(Activity activity) {
        SakashoSystem.debugLog();
        purchaseActivity = activity;

        // The last argument is a colon-joined payload. For example, productId 12, transactionId
        // "t1", price 120, micros 120000000 and currency "JPY" give "12:t1:120:120000000:JPY". A
        // null field becomes the text "null" through string concatenation.
        boolean isStarted = helper.launchInAppPurchase(
                activity,
                transaction.platformProductId,
                new IabHelper.OnPurchaseFinishedListener() {

                    public void onPurchaseFinished(IabResult result, PurchaseData purchase) {
                        SakashoSystem.debugLog();

                        // A successful purchase is closed with calledByRecovery false, using the
                        // pricing captured in start.
                        if (result.isSuccess()) {
                            closeTransaction(
                                    helper,
                                    transaction.productId,
                                    transaction.transactionId,
                                    transaction.platformPrice,
                                    transaction.platformPriceAmountMicros,
                                    transaction.platformCurrencyCode,
                                    purchase,
                                    false,
                                    new ResponseCallback() {

                                        public void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
                                            // The slot is released before the caller is told, both
                                            // on success and on error, so the caller's handler can
                                            // start a new flow at once.
                                            releaseFlow();

                                            if (callback != null) {
                                                callback.onResponse(statusCode, headers, body);
                                            }
                                        }

                                        public void onError(int statusCode, String errorCode, byte[] body) {
                                            releaseFlow();

                                            if (callback != null) {
                                                callback.onError(statusCode, errorCode, body);
                                            }
                                        }

                                        @Override
                                        public int getToken() {
                                            return callback != null ? callback.getToken() : 0;
                                        }
                                    });
                        } else {
                            SakashoSystem.debugLog();

                            // Only these two response values count as cancellation; every other
                            // failure takes the store-error branch.
                            boolean isCancelled = result.response == 1 ||
                                    result.response == -1005;

                            if (isCancelled) {
                                // recoveryAction 0 is saved before fail(0) so that, if the server
                                // update fails and the record stays, it marks a cancelled purchase
                                // rather than one in progress.
                                transaction.recoveryAction = 0;
                                PurchaseManager.saveTransaction(true, transaction);
                                fail(0, ApiErrorCode.PURCHASING_CANCELLED, null);
                            } else {
                                // This branch neither updates the server nor touches the local
                                // record; it only releases the slot and reports a store error.
                                releaseFlow();
                                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Purchase flow failed: " + result);
                            }
                        }
                    }
                },
                this.transaction.productId + ":" + this.transaction.transactionId + ":" + this.transaction.platformPrice + ":" +
                        this.transaction.platformPriceAmountMicros + ":" + this.transaction.platformCurrencyCode
                );

        if (!isStarted) {
            // Reports action 1 to the server; the local record is removed only if that report is
            // accepted.
            fail(1, ApiErrorCode.STORE_SERVER_ERROR, "Failed to begin launching purchase flow");
        }
    }

    /**
     * Delegates to the helper's simulated cancel while a purchase flow object exists; it returns
     * false when idle and during recovery, where current is null.
     */
    public static synchronized boolean cancelPurchase() {
        SakashoSystem.debugLog();

        return current != null ? current.helper.simulateCancel() : false;
    }

    /**
     * Forwards the activity result to the helper of the current flow and returns its answer; false
     * when no flow object exists.
     */
    public static synchronized boolean handlePurchasingResult(int requestCode, int resultCode, Intent data) {
        SakashoSystem.debugLog();
        return current != null ? current.helper.handleActivityResult(requestCode, resultCode, data) : false;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// 処理 ///
    ////////////////////////////////////////////////////////////////////////////

    private void fail(int action, final ApiErrorCode errorCode, final String errorMessage) {
        // The server is told the action for this transaction, then the outcome decides only
        // whether the local record is removed. The slot is released and errorCode is reported in
        // every case. Integer.valueOf only boxes the id for the Integer parameter.
        updateTransaction(
                helper,
                Integer.valueOf(transaction.productId),
                transaction.transactionId,
                action,
                new PurchaseManager.UpdateCallback() {

                    public void onResult(boolean success) {
                        if (success) {
                            // success is also true for the recoverable codes that
                            // updateTransaction maps to true.
                            PurchaseManager.removeTransaction(transaction.productId);
                        }

                        releaseFlow();
                        ErrorDispatcher.respondErrorCode(callback, errorCode, errorMessage);
                    }
                });
    }

    /**
     * Static, and given every value it needs, so it reads no instance or static flow state. It
     * serves purchases finished in a live flow as well as those passed in by other callers. When
     * calledByRecovery is true, it adds "recovery": true to the request.
     */
    static void closeTransaction(
            final PurchaseManager helper,
            final int productId,
            final String transactionId,
            Integer platformPrice,
            Long platformPriceAmountMicros,
            String platformCurrencyCode,
            final PurchaseData purchase,
            final boolean calledByRecovery,
            final ResponseCallback callback) {

        SakashoSystem.debugLog();

        JSONObject receipt = new JSONObject();
        JSONObject googleInAppBilling;
        try {
            googleInAppBilling = new JSONObject();
            // The receipt is nested under "iab" with the signature and raw receipt from the store
            // purchase.
            googleInAppBilling.put("signature", purchase.signature);
            googleInAppBilling.put("receipt", purchase.receipt);
            // Each optional field is first set to JSON null and then overwritten when a value
            // exists, so the key is always present. For example, price null and micros 120000000
            // give "platform_price":null,"platform_price_amount_micros":120000000.
            googleInAppBilling.put("platform_price", JSONObject.NULL);
            if (platformPrice != null) {
                googleInAppBilling.put("platform_price", platformPrice.longValue());
            }
            googleInAppBilling.put("platform_price_amount_micros", JSONObject.NULL);
            if (platformPriceAmountMicros != null) {
                googleInAppBilling.put("platform_price_amount_micros", platformPriceAmountMicros.longValue());
            }
            googleInAppBilling.put("platform_currency_code", JSONObject.NULL);
            if (platformCurrencyCode != null) {
                googleInAppBilling.put("platform_currency_code", platformCurrencyCode);
            }
            receipt.put("iab", googleInAppBilling);

            if (calledByRecovery) {
                receipt.put("recovery", true);
            }
        } catch (JSONException e) {
            SakashoSystem.debugLog();
            // A build failure is reported to the given callback; no server call is made and the
            // purchase stays unconsumed.
            ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());
            return;
        }

        final String requestJsonString = receipt.toString();

        // Sends the receipt for the given transaction id; the order of later steps depends on this
        // response.
        PurchaseManager.updateTransaction(transactionId, requestJsonString, new ResponseCallback() {

            public void onResponse(int statusCode, ResponseHeader[] headers, final byte[] body) {
                SakashoSystem.debugLog();

                // トランザクションの完了に成功
                SakashoSystem.debugLog();
                // The local record is removed before consuming, so the transaction is treated as
                // finished even if consumption fails.
                PurchaseManager.removeTransaction(productId);

                // アプリが購入済みアイテムをもう一度購入できるようにするには
                // 購入をコンシュームする必要がある。
                consumePurchase(helper, purchase, new PurchaseManager.ConsumeCallback() {

                    public void onConsumed() {
                        if (callback != null) {
                            callback.onResponse(200, new ResponseHeader[0], body);
                        }
                    }
                });
            }

            public void onError(final int statusCode, String errorCode, final byte[] body) {
                final String finalErrorCode = ErrorCodeParser.resolveErrorCode(errorCode, body);

                SakashoSystem.debugLog();

                // レシートやトランザクションが無効な場合は、記録を削除してコンシュームする。
                if (isRecoverableError(finalErrorCode)) {
                    SakashoSystem.debugLog();
                    PurchaseManager.removeTransaction(productId);

                    consumePurchase(helper, purchase, new PurchaseManager.ConsumeCallback() {

                        public void onConsumed() {
                            if (callback != null) {
                                callback.onError(statusCode, finalErrorCode, body);
                            }
                        }
                    });
                    return;
                }

                // For any other code the record and the store purchase are both left in place,
                // where a later runRecoveryProcess can find them through loadTransactions and
                // queryInventory.
                if (callback != null) {
                    callback.onError(statusCode, finalErrorCode, body);
                }
            }

            @Override
            public int getToken() {
                return callback != null ? callback.getToken() : 0;
            }
        });
    }

    /**
     * True for every code except NETWORK_ERROR and INTERNAL_SERVER_ERROR, including null. It is
     * not the negation of isRecoverableError: TRANSACTION_NOT_FOUND makes both return true.
     */
    static boolean isNotRecoverableError(String errorCode) {
        return !ApiErrorCode.NETWORK_ERROR.name.equals(errorCode) && !ApiErrorCode.INTERNAL_SERVER_ERROR.name.equals(errorCode);
    }

    /**
     * True only for these three codes; null and any other code give false.
     */
    static boolean isRecoverableError(String errorCode) {
        return ApiErrorCode.PLATFORM_RECEIPT_INVALID.name.equals(errorCode) ||
                ApiErrorCode.TRANSACTION_NOT_FOUND.name.equals(errorCode) ||
                ApiErrorCode.TRANSACTION_INVALID.name.equals(errorCode);
    }

    /**
     * Each branch below ends in onConsumed, so callers go on whether or not the store consumed the
     * item.
     */
    static void consumePurchase(PurchaseManager helper, PurchaseData purchase, final PurchaseManager.ConsumeCallback callback) {
        SakashoSystem.debugLog();

        // The comparison is written with the constant first, so a null itemType gives false rather
        // than an exception.
        if ("subs".equals(purchase.itemType)) {
            SakashoSystem.debugLog();
            // subsの場合はコンシュームせず、消費に成功したものとみなす。
            callback.onConsumed();
            return;
        }

        // The return value says only whether consumption started; the listener reports the result
        // later.
        boolean isStarted = helper.consumePurchase(purchase, new IabHelper.OnConsumeFinishedListener() {

            public void onConsumeFinished(PurchaseData purchase, IabResult result) {
                SakashoSystem.debugLog();

                if (result.isSuccess()) {
                    SakashoSystem.debugLog();
                    // Success, the already-consumed response and any other failure all lead to the
                    // same completion call; only the log differs.
                    callback.onConsumed();
                } else if (result.response == 8) {
                    // 既にコンシュームしている場合も完了とする。
                    SakashoSystem.debugLog();
                    callback.onConsumed();
                } else {
                    // コンシュームに失敗しても完了とする。
                    SakashoSystem.debugLog();
                    callback.onConsumed();
                }
            }
        });

        // If consumption could not start, completion is signalled at once so the caller's chain
        // still finishes.
        if (!isStarted) {
            SakashoSystem.debugLog();
            callback.onConsumed();
        }
    }

    /**
     * リクエストのステータスを設定する
     */
    static void updateTransaction(final PurchaseManager helper, final Integer productId, final String transactionId, int status, final PurchaseManager.UpdateCallback callback) {
        // Reports a status, the action number from fail, for the transaction to the server and
        // turns the outcome into a boolean for UpdateCallback.
        SakashoSystem.debugLog();

        PurchaseManager.sendTransactionAction(productId.intValue(), transactionId, status, new ResponseCallback() {

            // Any successful response counts as true; the body is not read.
            public void onResponse(int code, ResponseHeader[] headers, byte[] body) {
                SakashoSystem.debugLog();
                callback.onResult(true);
            }

            public void onError(int statusCode, String errorCode, byte[] body) {
                errorCode = ErrorCodeParser.resolveErrorCode(errorCode, body);

                SakashoSystem.debugLog();

                // Recoverable codes are mapped to true, like a success, so callers such as fail go
                // on to delete the local record.
                if (IabPurchaseFlow.isRecoverableError(errorCode)) {
                    callback.onResult(true);
                } else {
                    callback.onResult(false);
                }
            }

            @Override
            public int getToken() {
                // Token 0 is used for this request rather than a caller's token.
                return 0;
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////
    /// 静的アクセサ ///
    ////////////////////////////////////////////////////////////////////////////

    private static boolean flowActive = false;
    /**
     * Set by tryAcquireRecovery and cleared only by tryAcquireFlow, so each new flow or recovery
     * run starts with it false.
     */
    private static boolean recoveryActive = false;
    /**
     * Null both when idle and during a recovery run, so flowActive, not this field, tells whether
     * the slot is held.
     */
    private static IabPurchaseFlow current;
    /**
     * The purchasing activity passed to launchPurchaseFlow; releaseFlow finishes it and clears it.
     */
    private static Activity purchaseActivity;

    /**
     * The check and the set happen under the class lock, so of two concurrent start or recovery
     * calls only one gets true. A null flow is accepted for recovery.
     */
    private static synchronized boolean tryAcquireFlow(IabPurchaseFlow flow) {
        if (flowActive) {
            SakashoSystem.debugLog();
            return false;
        }

        SakashoSystem.debugLog();
        flowActive = true;
        current = flow;
        recoveryActive = false;
        return true;
    }

    /**
     * Ends the current flow or recovery run. A second call finds the flag already false and the
     * activity already null, so it changes nothing.
     */
    static synchronized void releaseFlow() {
        SakashoSystem.debugLog();
        flowActive = false;
        current = null;

        if (purchaseActivity != null) {
            // finish is called while the class lock is held, before the reference is dropped.
            purchaseActivity.finish();
            purchaseActivity = null;
        }
    }

    /**
     * First caller after tryAcquireFlow gets true; every later caller gets false until the next
     * tryAcquireFlow clears the flag.
     */
    public static synchronized boolean tryAcquireRecovery() {
        if (recoveryActive) {
            SakashoSystem.debugLog();
            return false;
        } else {
            SakashoSystem.debugLog();
            recoveryActive = true;
            return true;
        }
    }

    /**
     * Read under the class lock so the watchdog thread sees updates made on other threads.
     */
    static synchronized boolean isRecoveryRunning() {
        return recoveryActive;
    }

    ////////////////////////////////////////////////////////////////////////////
    /// リカバリルーティン ///
    ////////////////////////////////////////////////////////////////////////////

    /**
     * アプリ再起動時にリカバリ処理を行う。
     */
    public static void runRecoveryProcess(final PurchaseManager helper, final boolean restoreOnly, final ResponseCallback callback) {
        // When restoreOnly is true, records of finished transactions are kept, and the result
        // lists recoverable products instead of success and error lists.
        SakashoSystem.debugLog();

        // Recovery takes the flow slot with a null current. During recovery, launchCurrentPurchaseFlow,
        // cancelPurchase and handlePurchasingResult therefore do nothing or return false.
        if (!tryAcquireFlow(null)) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
            return;
        }

        // The public key check and the inventory query run only after initialization succeeds; its
        // failure releases the slot and forwards the error.
        RecoveryRunner.ensureInitialized(new ResponseCallback() {

            @Override
            public void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
                if (helper.getPublicKey() == null) {
                    releaseFlow();
                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.IAB_APP_PUBLIC_KEY_NOT_FOUND, null);
                    return;
                }

                // Saved records are loaded before the inventory query and captured by the listener
                // below.
                final List<PurchaseManager.PendingTransaction> transactions = PurchaseManager.loadTransactions();

                SakashoSystem.debugLog();

                // Like the other store calls, a false return means the query did not start and is
                // handled after the call.
                boolean isStarted = helper.queryInventory(new IabHelper.OnInventoryQueryListener() {

                    public void onQueryInventoryFinished(IabResult result, final InventoryData inventory) {
                        SakashoSystem.debugLog();

                        // A failed inventory query ends recovery with a store error and does not
                        // touch the saved records.
                        if (result.isFailure()) {
                            SakashoSystem.debugLog();
                            releaseFlow();
                            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to query inventory: " + result);
                            return;
                        }

                        SakashoSystem.debugLog();

                        // The RecoveryItem chain is built and started inside a posted Runnable,
                        // not directly in the inventory listener.
                        SakashoSystem.post(new Runnable() {

                            public void run() {
                                SakashoSystem.debugLog();

                                // Runs once with every item. It builds a success array and a
                                // failure array, releases the slot and reports the JSON to the
                                // callback.
                                RecoveryItem.CompletionListener listener = new RecoveryItem.CompletionListener() {

                                    public void onComplete(List<RecoveryItem> items) {
                                        SakashoSystem.debugLog();

                                        JSONArray successed = new JSONArray();
                                        JSONArray failed = new JSONArray();

                                        for (RecoveryItem item : items) {
                                            PurchaseManager.PendingTransaction transaction = item.transaction;
                                            // Items made for store purchases with no saved record
                                            // are skipped here, but they still count in
                                            // items.size() below.
                                            if (transaction == null) {
                                                // トランザクションがない場合は、スキップ
                                                continue;
                                            }

                                            if (item.done) {
                                                // restoreOnly keeps the local record so the product
                                                // stays recoverable.
                                                if (restoreOnly) {
                                                    SakashoSystem.debugLog();
                                                } else {
                                                    // 完了したトランザクションの記録を削除する。
                                                    SakashoSystem.debugLog();
                                                    PurchaseManager.removeTransaction(transaction.productId);
                                                }

                                                String responseJson = item.responseBody;
                                                // A finished item with no response body is left out
                                                // of both arrays.
                                                if (responseJson != null) {
                                                    try {
                                                        JSONObject itemTransactionJson = new JSONObject();
                                                        itemTransactionJson.put("product_id", transaction.productId);
                                                        // In restoreOnly mode only the product id is listed;
                                                        // the server response is added only in a full
                                                        // recovery.
                                                        if (!restoreOnly) {
                                                            itemTransactionJson.put("response", new JSONObject(responseJson));
                                                        }
                                                        successed.put(itemTransactionJson);
                                                    } catch (JSONException e) {
                                                        SakashoSystem.debugLog();
                                                    }
                                                } else {
                                                    SakashoSystem.debugLog();
                                                }
                                            } else {
                                                try {
                                                    JSONObject itemTransactionJson = new JSONObject();
                                                    itemTransactionJson.put("product_id", transaction.productId);
                                                    // The item's error message is reported under
                                                    // recovery_error_code together with the product id.
                                                    itemTransactionJson.put("recovery_error_code", item.errorMessage);
                                                    failed.put(itemTransactionJson);
                                                } catch (JSONException e) {
                                                    SakashoSystem.debugLog();
                                                }
                                            }
                                        }

                                        // Released before the callback, so the caller can start a
                                        // purchase from its handler.
                                        releaseFlow();

                                        if (callback != null) {
                                            try {
                                                JSONObject responseData = new JSONObject();
                                                if (restoreOnly) {
                                                    // Counts every item, including those without a
                                                    // record. For example, one item with no record gives
                                                    // aborted_transaction_exists true and an empty
                                                    // recoverable_products.
                                                    responseData.put("aborted_transaction_exists", items.size() > 0);
                                                    responseData.put("recoverable_products", successed);
                                                } else {
                                                    responseData.put("success", successed);
                                                    responseData.put("error", failed);
                                                }
                                                // The JSON is encoded back to bytes and delivered as
                                                // a 200 response with no headers.
                                                callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(responseData.toString()));
                                            } catch (JSONException e) {
                                                SakashoSystem.debugLog();
                                                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                                            }
                                        }
                                    }
                                };

                                // Each RecoveryItem receives the previously built one as its last
                                // argument, so current ends up as the last item built, and only
                                // that one is run here.
                                RecoveryItem current = null;

                                // A mutable copy of the inventory SKUs; removing matched SKUs
                                // leaves only purchases that have no saved record.
                                Set<String> remainingPurchases = new HashSet<String>(inventory.getSkus());

                                SakashoSystem.debugLog();

                                // Transactionが残っているとみなされたものに対してリカバリをかけていく。

                                for (PurchaseManager.PendingTransaction transaction : transactions) {
                                    // The store purchase is looked up by the platform product id
                                    // saved in the record.
                                    PurchaseData purchase = inventory.getPurchase(transaction.platformProductId);

                                    SakashoSystem.debugLog();

                                    current = new RecoveryItem(
                                            helper,
                                            restoreOnly,
                                            transaction,
                                            purchase,
                                            listener,
                                            current);

                                    remainingPurchases.remove(transaction.platformProductId);
                                }

                                SakashoSystem.debugLog();

                                // Transactionが残っていない購入も、トランザクションなしでリカバリ対象にする。
                                for (String sku : remainingPurchases) {
                                    SakashoSystem.debugLog();
                                    current = new RecoveryItem(
                                            helper,
                                            restoreOnly,
                                            null,
                                            inventory.getPurchase(sku),
                                            listener,
                                            current);
                                }
                                // With no records and no inventory, the listener is called with an
                                // empty list: the caller gets an empty response and the slot is
                                // released.
                                if (current == null) {
                                    listener.onComplete(Collections.<RecoveryItem>emptyList());
                                } else {
                                    current.run();
                                }
                            }
                        }, true);
                    }
                });

                if (!isStarted) {
                    // If the inventory query could not start, the slot is released and recovery
                    // ends with a store error.
                    releaseFlow();
                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to begin querying inventory");
                }
            }

            public void onError(int statusCode, String errorCode, byte[] body) {
                // Initialization errors release the slot and pass the original code and body
                // through unchanged.
                releaseFlow();

                if (callback != null) {
                    callback.onError(statusCode, errorCode, body);
                }
            }

            @Override
            public int getToken() {
                // Recovery requests use the caller's token, or 0 when there is no callback.
                return callback != null ? callback.getToken() : 0;
            }
        });
    }
}
