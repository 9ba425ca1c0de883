/*
 * Fetches the server's platform product list and joins it with store price details. sendRequest
 * blocks until SkuDetailsResponseCallback stores the reply in response, or until onRequestError
 * forwards the error and ends the wait with a failure. The static helpers take the request as
 * their first argument and are driven by SkuDetailsRequestTask, which reads response and
 * skuDetailsManager directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsRequest extends StateMachineBase {

  private PurchaseManager iabHelper;
  BillingSession skuDetailsManager;
  ResponseCallback callback;
  /**
   * Set by SkuDetailsResponseCallback before the wait ends; the task reads it after sendRequest
   * returns true.
   */
  HttpResponse response;

  /**
   * The BillingSession shares the helper and callback, so billing failures reach the same callback
   * as request errors.
   */
  public SkuDetailsRequest(PurchaseManager helper, ResponseCallback callback) {
    this.skuDetailsManager = new BillingSession(helper, callback);
    this.iabHelper = helper;
    this.callback = callback;
  }

  /**
   * Throws JSONException when platform_product_sku or its platform_sku is absent.
   */
  private static String extractSku(JSONObject product) throws JSONException {
    return product.getJSONObject("platform_product_sku").getString("platform_sku");
  }

  /**
   * A null cursor asks for the first page; otherwise the cursor is appended as given, e.g. base
   * and abc give base/platform_products?cursor=abc.
   */
  static String buildRequestPath(SkuDetailsRequest request, String basePath, String cursor) {
    StringBuilder stringbuilder = new StringBuilder();
    stringbuilder.append(basePath);
    stringbuilder.append("/platform_products");
    if (cursor != null) {
      stringbuilder.append("?cursor=");
      stringbuilder.append(cursor);
    }
    return stringbuilder.toString();
  }

  // Sends the request and blocks until the response callback finishes the wait.
  static boolean sendRequest(SkuDetailsRequest request, String path, ResponseCallback callback) {
    SakashoSystem.debugLog();
    new StringBuilder("START Sakasho request. requestPath: ").append(path).append(", this: ").append(request);
    request.startWaiting();
    SakashoRequest sakashorequest = new SakashoRequest();
    sakashorequest.apiPath = path;
    sakashorequest.send(new CookedResponseDelegate(new SkuDetailsResponseCallback(request, callback)));
    request.waitUntilFinished();
    request.markReady();
    SakashoSystem.debugLog();
    new StringBuilder("END Sakasho request. this: ").append(request);
    // True only when the response callback, not onRequestError, ended the wait.
    return request.state.isFinished();
  }

  /**
   * Keeps the product order and any duplicate SKUs.
   */
  static ArrayList<String> extractSkus(SkuDetailsRequest request, JSONArray products) throws JSONException {
    ArrayList<String> skus = new ArrayList<>();
    for (int i = 0; i < products.length(); i++) {
      skus.add(extractSku(products.getJSONObject(i)));
    }
    return skus;
  }

  // Keeps only the products with store details and adds the store's price information to them.
  static JSONArray mergeSkuDetails(SkuDetailsRequest request, JSONArray products, Map<String, SkuDetails> details) throws JSONException {
    // Products are changed in place, since org.json's getJSONObject returns the stored object, and
    // matching ones are collected into a new array.
    JSONArray merged = new JSONArray();
    for (int i = 0; i < products.length(); i++) {
      JSONObject product = products.getJSONObject(i);
      String sku = extractSku(product);
      if (details.containsKey(sku)) {
        SkuDetails skuDetails = details.get(sku);
        int price = PurchaseManager.toPriceAmount(skuDetails);
        // A price of zero or less leaves any existing price field alone.
        if (price > 0) {
          product.put("price", price);
        }
        product.put("description", skuDetails.description);
        product.put("formatted_price", skuDetails.price);
        product.put("currency_code", skuDetails.priceCurrencyCode);
        product.put("price_amount_micros", skuDetails.priceAmountMicros);
        merged.put(product);
      } else {
        SakashoSystem.debugLog();
        new StringBuilder("Target SkuDetails not found. platform_sku: ").append(sku);
      }
    }
    return merged;
  }

  static void onRequestError(SkuDetailsRequest request, ResponseCallback callback, int statusCode, String errorCode, byte[] body) {
    SakashoSystem.debugLog();
    new StringBuilder("Sakasho request onError. errorCode: ").append(errorCode).append(", this: ").append(request);
    if (callback != null) {
      callback.onError(statusCode, errorCode, body);
    }
    // Runs even without a callback, so the waiting sendRequest resumes.
    request.finish(false);
  }

  /**
   * Returns the callback's getToken value, or 0 when there is no callback.
   */
  static int getCallbackStatusCode(SkuDetailsRequest request, ResponseCallback callback) {
    if (callback != null) {
      return callback.getToken();
    }
    return 0;
  }
}
