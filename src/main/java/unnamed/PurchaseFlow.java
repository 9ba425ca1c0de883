/*
 * Holds the shared state of one purchase or recovery, and runs the recovery of owned purchases.
 * Worker code calls startWaiting, then sends a request or starts a step, then blocks in
 * waitUntilFinished and resets with markReady. A callback calls finish(success), and the worker
 * reads state.isFinished() as that success flag. Callbacks hand their data back through fields
 * such as purchaseResponse, errorCode, iabResult, purchaseResult and purchasingActivity. A static
 * instance slot lets one claimed flow at a time be found through getInstance.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFlow extends StateMachineBase {
  public PurchaseManager iabHelper;
  /**
   * ActivityLaunchWaiter polls this field until it is non-null.
   */
  public Activity purchasingActivity;
  BillingSession inventoryLoader;

  /**
   * Both fields are cleared before each server request. RecoveryResponseCallback then fills
   * purchaseResponse on success or errorCode on error, so only one of them is set per request.
   */
  String errorCode;
  HttpResponse purchaseResponse;

  /**
   * The copy of purchasingActivity that SkuPurchaseTask finishes and clears in its finally block.
   */
  Activity launchedActivity;

  /**
   * Server path for saving purchase records: the base path given to the constructor plus
   * "/inventories".
   */
  String inventoryPath;
  ResponseCallback callback;
  /**
   * Set by the listener from createResultListener. iabResult stays null if that listener never
   * ran, and SkuPurchaseTask reports that case as a cancel.
   */
  IabResult iabResult;
  PurchaseData purchaseResult;

  static PurchaseFlow instance;
  /**
   * Returns false and leaves the slot unchanged whenever any flow already holds it, including this
   * same flow. The slot is released by assigning null to instance directly, as SkuPurchaseTask
   * does.
   */
  public static boolean claimInstance(PurchaseFlow instance) {
    if (PurchaseFlow.instance != null) {
      return false;
    }

    PurchaseFlow.instance = instance;
    return true;
  }
  public static PurchaseFlow getInstance() {
    return instance;
  }

  public PurchaseFlow(PurchaseManager helper, ResponseCallback callback, String path) {
    this.inventoryLoader = new BillingSession(helper, callback);
    this.iabHelper = helper;
    this.callback = callback;
    this.inventoryPath = path + "/inventories";
  }

  /**
   * Hands the recovery body to runBlockingTask, then waits on this flow and resets it with
   * markReady. Inside the body, each server save and each consumption uses its own wait cycle on
   * the same flow.
   */
  public final void executeRecover() {
    SakashoSystem.debugLog();
    new StringBuilder("executeRecover() this: ").append(this);

    Runnable runOnWaitActionWorkerThread = new Runnable() {
      @Override
      public void run() {
        SakashoSystem.debugLog();
        new StringBuilder("execute start runOnWaitActionWorkerThread. this: ").append(this);

        InventoryData inventory = null;
        try {
          inventory = inventoryLoader.getIabInventory();
          SakashoSystem.debugLog();
          new StringBuilder("inventory: ").append(inventory);

        } catch (BillingQueryException e) {
          SakashoSystem.debugLog();
          new StringBuilder("Getting inventory failed. getInventoryEx: ").append(e);
          return;
        }

        Map<String, SkuDetails> skuDetailsMap = null;
        try {
          // Details for all owned SKUs are fetched in one call, so each pass of the loop can read
          // the price fields from the map.
          skuDetailsMap = inventoryLoader.fetchAllSkuDetails(inventory.getSkus());

        } catch (BillingQueryException e) {
          SakashoSystem.debugLog();
          new StringBuilder("e: ").append(e);
          return;
        }

        boolean isDeleteExistUncompleteRecord = false;
        ArrayList<JSONObject> responseBodyJsonList = new ArrayList<JSONObject>();

        // 所持している商品を1つずつ Sakashoに対して購入依頼をする
        for (String sku : inventory.getSkus()) {
          try {
            PurchaseData purchase = inventory.getPurchase(sku);

            SakashoSystem.debugLog();
            new StringBuilder("sku: ").append(sku).append(", purchase: ").append(purchase);

            SkuDetails skuDetail = skuDetailsMap.get(sku);

            // Sakashoサーバに購入記録を保存する
            try {
              JSONObject requestParams = new JSONObject();

              requestParams.put("receipt", purchase.receipt);
              requestParams.put("signature", purchase.signature);
              // The player id as text, or null when the id is 0.
              requestParams.put("developer_payload", PurchaseFlow.getDeveloperPayload());
              requestParams.put("price_amount_micros", skuDetail.priceAmountMicros);
              requestParams.put("price_currency_code", skuDetail.priceCurrencyCode);

              String path = PurchaseFlow.this.inventoryPath;
              String requestParamText = requestParams.toString();

              // The wait is started before the request is sent. RecoveryResponseCallback ends it
              // with finish(true) and the response, or with finish(false) and the resolved error
              // code.
              startWaiting();

              purchaseResponse = null;
              errorCode = null;

              SakashoRequest req = new SakashoRequest();
              req.apiPath = path;
              req.httpMethod = SakashoRequest.HttpMethod.POST;
              req.requestBody = new CookedRequestBody(requestParamText);
              // A null inner callback keeps per-SKU server errors away from the caller. They only
              // affect the combined result built after the loop.
              req.send(new CookedResponseDelegate(new RecoveryResponseCallback(PurchaseFlow.this, null)));

              waitUntilFinished();
              markReady();

              // A false result means onError ran, so errorCode holds the resolved code that the
              // catch below matches.
              if (!state.isFinished()) {
                SakashoSystem.debugLog();
                new StringBuilder("sakashoErrorCode: ").append(errorCode);
                throw new BillingErrorException("Sakasho onError called", errorCode);
              }

              String responseBody = ResponseDecoder.decode(purchaseResponse.body);
              SakashoSystem.debugLog();
              new StringBuilder("Response Body JSON: ").append(responseBody);

              JSONObject responseBodyJson = new JSONObject(responseBody);
              responseBodyJsonList.add(responseBodyJson);

            } catch (BillingErrorException e) {
              // 購入者が一致しない場合も消費に進む
              if (ApiErrorCode.PLAYER_NOT_MATCH.name.equals(e.errorCode)) {
                SakashoSystem.debugLog();
                new StringBuilder("PLAYER_NOT_MATCH consume ").append(sku);

              } else if (ApiErrorCode.RESOURCE_NOT_FOUND.name.equals(e.errorCode)) {
                // RESOURCE_NOT_FOUND skips this SKU without consuming it and without marking the
                // result as having uncompleted transactions.
                SakashoSystem.debugLog();
                new StringBuilder("RESOURCE_NOT_FOUND probably payment v1 purchase. Do nothing. ").append(sku);
                continue;

              } else {
                SakashoSystem.debugLog();
                new StringBuilder("giveItemsToInventory Failed. Sakasho return onError. e: ").append(e);
                // Any other server error leaves the purchase unconsumed and sets the flag reported
                // as exist_uncompleted_transactions.
                isDeleteExistUncompleteRecord = true;
                continue;

              }

            }

            // アプリ内アイテムのみ消費する
            if ("inapp".equals(purchase.itemType)) {
              // Consumption runs on the UI thread while this worker blocks. A failed consume sets
              // the uncompleted flag, but the server record saved above still counts as recovered.
              startWaiting();
              PurchaseFinishTask purchaseFinishTask = new PurchaseFinishTask(PurchaseFlow.this, purchase);
              SakashoSystem.runOnUiThread(purchaseFinishTask);

              waitUntilFinished();
              markReady();

              if (state.isFinished() == false) {
                isDeleteExistUncompleteRecord = true;
              }
            }

          } catch (JSONException e) {
            SakashoSystem.debugLog();
            new StringBuilder("JSON Parse Error. e: ").append(e).append(", sku: ").append(sku);
            // A JSON error on one SKU sets the flag and moves on to the next SKU, so one bad
            // record does not stop the recovery.
            isDeleteExistUncompleteRecord = true;
          }
        } // for

        // 復元結果のレスポンスを組み立てる
        try {
          // Each saved response adds one recovered_inventories entry. Balances are merged by
          // client_virtual_currency_id, and a later response replaces an earlier one with the same
          // id. For example, responses with balances for A, then for A and B, give two entries,
          // with A taken from the second response.
          JSONObject responseBodyJson = new JSONObject();
          JSONArray recoveredInventoryJsonArray = new JSONArray();
          Map<String, JSONObject> clientVirtualCurrencyIdAndBalanceMap = new HashMap<String, JSONObject>();

          for (JSONObject json : responseBodyJsonList) {
            JSONObject recoveredInventoryJson = new JSONObject();
            recoveredInventoryJson.put("already_given_inventory", json.getBoolean("already_given_inventory"));
            recoveredInventoryJson.put("inventories", json.getJSONArray("inventories"));
            recoveredInventoryJsonArray.put(recoveredInventoryJson);

            JSONArray balancesJsonArray = json.getJSONArray("balances");
            for (int i = 0; i < balancesJsonArray.length(); i++) {
              JSONObject json2 = balancesJsonArray.getJSONObject(i);
              String clientVirtualCurrencyId = json2.getString("client_virtual_currency_id");

              if (clientVirtualCurrencyIdAndBalanceMap.containsKey(clientVirtualCurrencyId)) {
                SakashoSystem.debugLog();
                new StringBuilder("Same key already added. Remove data. clientVirtualCurrencyId: ").append(clientVirtualCurrencyId);

                clientVirtualCurrencyIdAndBalanceMap.remove(clientVirtualCurrencyId);
              }

              clientVirtualCurrencyIdAndBalanceMap.put(clientVirtualCurrencyId, json2);
            }
          }

          JSONArray balancesJsonArray = new JSONArray(clientVirtualCurrencyIdAndBalanceMap.values());
          // The balances key is left out when no saved response had any balance.
          if (0 < balancesJsonArray.length()) {
            responseBodyJson.put("balances", balancesJsonArray);
          }

          responseBodyJson.put("recovered_inventories", recoveredInventoryJsonArray);
          // True when any SKU failed to save with an error other than RESOURCE_NOT_FOUND, failed
          // to parse, or failed to consume.
          responseBodyJson.put("exist_uncompleted_transactions", isDeleteExistUncompleteRecord);

          String responseBody = responseBodyJson.toString();
          SakashoSystem.debugLog();
          new StringBuilder("Updated Response Body JSON: ").append(responseBody);

          // The merged body is encoded with ResponseDecoder.encode, the counterpart of the decode
          // used on server bodies, and sent as status 200 with no headers.
          callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(responseBody));

        } catch (JSONException e) {
          SakashoSystem.debugLog();
          new StringBuilder("JSON Parse Error. e: ").append(e);
          // Reached when a saved response lacks a key read above, such as already_given_inventory,
          // inventories or balances, because the org.json getters throw in that case.
          ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
        }

      } // run runOnWaitActionWorkerThread
    };

    SakashoSystem.runBlockingTask(runOnWaitActionWorkerThread);
    waitUntilFinished();
    markReady();
  }

  /**
   * Stores the billing result and purchase data before calling finish, so the worker blocked in
   * waitUntilFinished can read them as soon as it wakes.
   */
  final IabHelper.OnPurchaseFinishedListener createResultListener() {
    return new IabHelper.OnPurchaseFinishedListener() {
      @Override
      public void onPurchaseFinished(IabResult result, PurchaseData info) {
        iabResult = result;
        purchaseResult = info;

        finish(result.isSuccess());
      }
    };
  }

  /**
   * A player id of 0 is treated as having no player, and null is returned. The result is sent as
   * developer_payload both to the billing launch and to the server.
   */
  static String getDeveloperPayload() {
    if (SakashoRequest.getPlayerId() == 0) {
      return null;
    }

    return Integer.toString(SakashoRequest.getPlayerId());
  }

}
