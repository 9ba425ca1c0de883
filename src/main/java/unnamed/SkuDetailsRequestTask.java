/*
 * Runs one page of the product listing: builds the path, waits for the server reply, collects the
 * SKUs, queries the store for both product types and replaces platform_products with the merged
 * list. The rewritten JSON goes to the callback with status 200 and no headers, while an empty
 * product list sends the original reply instead.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetailsRequestTask implements Runnable {

  final SkuDetailsRequest owner;
  final String basePath;
  final String cursor;

  public SkuDetailsRequestTask(SkuDetailsRequest skuDetailsRequest, String basePath, String cursor) {
    owner = skuDetailsRequest;
    this.basePath = basePath;
    this.cursor = cursor;
  }

  @Override
  public final void run() {
    SakashoSystem.debugLog();
    new StringBuilder("execute start runOnWaitActionWorkerThread. this: ").append(this);
    String path = SkuDetailsRequest.buildRequestPath(owner, basePath, cursor);
    // A failed request has already been passed to the callback by onRequestError when one is set.
    if (!SkuDetailsRequest.sendRequest(owner, path, owner.callback))
    {
      return;
    }
    String body = ResponseDecoder.decode(owner.response.body);
    SakashoSystem.debugLog();
    new StringBuilder("Response Body JSON: ").append(body);
    try
    {
      JSONObject json = new JSONObject(body);
      JSONArray products = json.getJSONArray("platform_products");
      // With no products there is nothing to query, so store setup is skipped.
      if (products.length() == 0)
      {
        SakashoSystem.debugLog();
        owner.callback.onResponse(owner.response.statusCode, owner.response.headers, owner.response.body);
        return;
      }
      ArrayList<String> skus = SkuDetailsRequest.extractSkus(owner, products);
      Map<String, SkuDetails> skuDetails;
      try
      {
        skuDetails = owner.skuDetailsManager.fetchAllSkuDetails(skus);
      }
      catch (BillingQueryException e)
      {
        // BillingSession reported an error to the same callback before throwing, so nothing more
        // is sent.
        SakashoSystem.debugLog();
        new StringBuilder("e: ").append(e);
        return;
      }
      // Products without store details are dropped from the list sent back.
      json.put("platform_products", SkuDetailsRequest.mergeSkuDetails(owner, products, skuDetails));
      String updatedBody = json.toString();
      SakashoSystem.debugLog();
      new StringBuilder("Updated Response Body JSON: ").append(updatedBody);
      owner.callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(updatedBody));
    }
    catch (JSONException e)
    {
      // Missing JSON fields or an unparsable body end as INTERNAL_CLIENT_ERROR.
      SakashoSystem.debugLog();
      new StringBuilder("JSON Parse Error. e: ").append(e);
      ErrorDispatcher.respondErrorCode(owner.callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
    }
  }
}
