/*
 * Runs one purchase of a single SKU on a worker thread, blocking on the flow between steps. It
 * claims the flow's static slot, looks the SKU up first as an in-app product and then as a
 * subscription, starts the purchasing activity and waits for it, launches the billing purchase
 * inside that activity, saves the receipt on the server, and consumes in-app items on the UI
 * thread. It then answers the caller with the server's response plus an
 * exist_uncompleted_transactions flag. The finally block releases the slot and finishes the
 * purchasing activity whichever way run exits.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;

import jp.obtarel.sakasho.app.SakashoIabPurchasingActivityV2;
import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuPurchaseTask implements Runnable {
  final PurchaseFlow flow;
  final String sku;
  public SkuPurchaseTask(PurchaseFlow purchaseFlow, String sku) {
    this.flow = purchaseFlow;
    this.sku = sku;
  }

  @Override
  public void run() {
    SakashoSystem.debugLog();
    new StringBuilder("execute start runOnWaitActionWorkerThread. this: ").append(this);

    try {
      // A second purchase that starts while one is running gets ANOTHER_PROCESS_IN_PROGRESS. This
      // path also goes through the finally block, which leaves the running one's instance alone.
      if (!PurchaseFlow.claimInstance(flow)) {
        ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.ANOTHER_PROCESS_IN_PROGRESS, null);
        return;
      }

      // Starts as IN_APP and switches to SUBS only when the in-app lookup does not return the SKU.
      // This choice decides which launch call is used below.
      BillingSession.SkuType skuType = BillingSession.SkuType.IN_APP;

      Map<String, SkuDetails> skuDetailsMap = null;
      ArrayList<String> skuList = new ArrayList<String>();
      skuList.add(sku);

      try {
        skuDetailsMap = flow.inventoryLoader.fetchSkuDetails(skuList, BillingSession.SkuType.IN_APP);
      } catch (BillingQueryException e) {
        SakashoSystem.debugLog();
        new StringBuilder("e: ").append(e);
        return;
      }

      if (!skuDetailsMap.containsKey(sku)) {
        SakashoSystem.debugLog();

        skuType = BillingSession.SkuType.SUBS;

        try {
          // The subscription details are merged into the map from the in-app query, so the price
          // lookup after the purchase works for either type.
          skuDetailsMap.putAll(flow.inventoryLoader.fetchSkuDetails(skuList, BillingSession.SkuType.SUBS));
        } catch (BillingQueryException e) {
          SakashoSystem.debugLog();
          new StringBuilder("e: ").append(e);
          return;
        }

        if (!skuDetailsMap.containsKey(sku)) {
          SakashoSystem.debugLog();
          new StringBuilder("skuDetails: ").append(skuDetailsMap);

          ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.STORE_SERVER_ERROR, "Target sku product not found");
          return;
        }

      }

      SakashoSystem.debugLog();
      new StringBuilder("skuDetailsMap: ").append(skuDetailsMap);

      SakashoSystem.debugLog();
      // The activity is started between startWaiting and waitUntilFinished, so this worker blocks
      // until finish is called on the flow. The outcome of this first wait is not read.
      flow.startWaiting();

      Activity configActivity = SakashoSystem.getActivity();

      Intent intent = new Intent(configActivity.getApplicationContext(), SakashoIabPurchasingActivityV2.class);
      configActivity.startActivity(intent);

      flow.waitUntilFinished();
      flow.markReady();

      SakashoSystem.debugLog();

      // launchedActivity is the reference that the finally block finishes.
      flow.launchedActivity = flow.purchasingActivity;

      SakashoSystem.debugLog();
      // Second wait cycle. ActivityLaunchWaiter ends it with finish(true) once purchasingActivity
      // is set, or with finish(false) after about 5 seconds, having already posted the timeout
      // error.
      flow.startWaiting();

      Thread thread = new Thread(new ActivityLaunchWaiter(flow, flow.callback));
      thread.start();

      flow.waitUntilFinished();
      flow.markReady();

      SakashoSystem.debugLog();
      boolean isActivityLaunched = flow.state.isFinished();

      // On timeout the caller has already received the error from ActivityLaunchWaiter, so this
      // returns without sending another reply.
      if (!isActivityLaunched) {
        SakashoSystem.debugLog();
        new StringBuilder("isActivityLaunched ").append(isActivityLaunched);
        return;
      }

      Activity purchasingActivity = flow.launchedActivity;

      PurchaseData purchase = null;

      try {

        SakashoSystem.debugLog();
        new StringBuilder("START launchPurchaseFlow purchasingActivity: ").append(purchasingActivity)
            .append(", sku: ").append(sku)
            .append(", itemType: ").append(skuType)
        ;

        // Third wait cycle. It is started before the launch, and the listener from
        // createResultListener ends it with the purchase result.
        flow.startWaiting();

        // Starts as true, so a SKU type other than the two handled ones counts as a failed launch.
        boolean launchFailed = true;

        if (skuType == BillingSession.SkuType.IN_APP) {
          launchFailed = !flow.iabHelper.launchInAppPurchase(
              purchasingActivity,
              sku,
              flow.createResultListener(),
              PurchaseFlow.getDeveloperPayload()
          );

        } else if (skuType == BillingSession.SkuType.SUBS) {
          launchFailed = !flow.iabHelper.launchSubscriptionPurchase(
              purchasingActivity,
              sku,
              flow.createResultListener(),
              PurchaseFlow.getDeveloperPayload()
          );
        }

        if (launchFailed) {
          ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.STORE_SERVER_ERROR, "Failed to begin launching purchase flow");
          // The error has already been sent to the caller. The exception only jumps to the catch
          // below, which logs and returns.
          throw new BillingQueryException("launchPurchaseFlow Failed");
        }

        // Blocks until the billing listener stores iabResult and purchaseResult and calls finish.
        flow.waitUntilFinished();
        flow.markReady();

        SakashoSystem.debugLog();
        new StringBuilder("END launchPurchaseFlow isLastResultSucceeded(): ").append(flow.state.isFinished());

        if (!flow.state.isFinished()) {

          // iabResult is null when the flow was finished without the billing listener running, and
          // that case is reported to the caller as a cancel.
          if (flow.iabResult != null) {
            SakashoSystem.debugLog();
            new StringBuilder("iabResult: ").append(flow.iabResult)
                .append(", iabResult.getResponse(): ").append(flow.iabResult.response)
            ;

            SakashoSystem.debugLog();
            new StringBuilder("getIabPublicKey: ").append(flow.iabHelper.getPublicKey());

            switch (flow.iabResult.response) {
              // キャンセル扱いとするレスポンス
              case -1011:
              case -1005:
              case 1:
                ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.PURCHASING_CANCELLED, null);
                break;

              // すでに所持している商品を購入しようとした場合のerror key
              case 7:
                ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.PRODUCT_TRANSACTION_EXISTS, null);
                break;

              // Any response code not listed above becomes STORE_SERVER_ERROR with a generic
              // message.
              default:
                SakashoSystem.debugLog();
                new StringBuilder("Unhandled response occured. iabResult.getMessage(: ").append(flow.iabResult.message);
                ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.STORE_SERVER_ERROR, "unknown error occured");
                break;
            }

          } else {
            SakashoSystem.debugLog();
            ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.PURCHASING_CANCELLED, null);
          }

          // The throw skips the server save, and the catch sends nothing more because every branch
          // above has already answered the caller.
          throw new BillingQueryException("onIabPurchaseFinished isFailure");

        } else {
          purchase = flow.purchaseResult;
        }

      } catch (BillingQueryException e) {
        SakashoSystem.debugLog();
        new StringBuilder("Purchase flow failed. e: ").append(e);
        return;
      }

      try {
        // The price fields come from the details map merged above, so they match the SKU type that
        // was actually purchased.
        SkuDetails skuDetail = skuDetailsMap.get(sku);

        JSONObject requestParams = new JSONObject();
        requestParams.put("receipt", purchase.receipt);
        requestParams.put("signature", purchase.signature);
        requestParams.put("developer_payload", PurchaseFlow.getDeveloperPayload());
        requestParams.put("price_amount_micros", skuDetail.priceAmountMicros);
        requestParams.put("price_currency_code", skuDetail.priceCurrencyCode);

        String path = flow.inventoryPath;
        String requestParamText = requestParams.toString();

        flow.startWaiting();

        // Cleared so that only this request's callback fills them before the state check below.
        flow.purchaseResponse = null;
        flow.errorCode = null;

        SakashoRequest req = new SakashoRequest();
        req.apiPath = path;
        req.httpMethod = SakashoRequest.HttpMethod.POST;
        req.requestBody = new CookedRequestBody(requestParamText);
        // The caller's callback is passed in so that server errors reach it through onError; that
        // is why the BillingErrorException catch below sends nothing more.
        req.send(new CookedResponseDelegate(new RecoveryResponseCallback(flow, flow.callback)));

        flow.waitUntilFinished();
        flow.markReady();

        // A false result here means RecoveryResponseCallback.onError ran, and it has already
        // passed the error to flow.callback.
        if (!flow.state.isFinished()) {
          SakashoSystem.debugLog();
          new StringBuilder("sakashoErrorCode: ").append(flow.errorCode);
          throw new BillingErrorException("Sakasho onError called", flow.errorCode);
        }

        String responseBody = ResponseDecoder.decode(flow.purchaseResponse.body);
        SakashoSystem.debugLog();
        new StringBuilder("Response Body JSON: ").append(responseBody);

        JSONObject responseBodyJson = new JSONObject(responseBody);

        boolean isDeleteExistUncompleteRecord = false;

        // アプリ内アイテムの場合は消費する
        if ("inapp".equals(purchase.itemType)) {
          // Consumption runs on the UI thread while this worker waits. A failed consume does not
          // fail the purchase; it only sets exist_uncompleted_transactions to true. Subscriptions
          // skip this step and report false.
          flow.startWaiting();
          PurchaseFinishTask purchaseFinishTask = new PurchaseFinishTask(flow, purchase);
          SakashoSystem.runOnUiThread(purchaseFinishTask);

          flow.waitUntilFinished();
          flow.markReady();

          isDeleteExistUncompleteRecord = !flow.state.isFinished();
        }

        responseBodyJson.put("exist_uncompleted_transactions", isDeleteExistUncompleteRecord);

        responseBody = responseBodyJson.toString();
        SakashoSystem.debugLog();
        new StringBuilder("Updated Response Body JSON: ").append(responseBody);

        // The caller gets the server's body with the flag added, re-encoded with
        // ResponseDecoder.encode, as status 200 with no headers.
        flow.callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(responseBody));

      } catch (BillingErrorException e) {
        SakashoSystem.debugLog();
        return;
      } catch (JSONException e) {
        SakashoSystem.debugLog();
        new StringBuilder("JSON Parse Error. e: ").append(e);
        // Reached when the server body is not a JSON object; the caller gets INTERNAL_CLIENT_ERROR
        // instead of the purchase result.
        ErrorDispatcher.respondErrorCode(flow.callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
      }

    } finally {
      // 購入用Activityを閉じる
      if (PurchaseFlow.instance == flow) {
        PurchaseFlow.instance = null;
      }

      // Runs on success, on every early return and on exceptions alike. The field is nulled so the
      // same activity is not finished a second time through this flow.
      if (flow.launchedActivity != null) {
        flow.launchedActivity.finish();
        flow.launchedActivity = null;
      }
    } // try-finally
  } // run() runOnWaitActionWorkerThread
}
