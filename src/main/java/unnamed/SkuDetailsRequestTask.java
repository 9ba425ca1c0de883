package unnamed;

import java.util.ArrayList;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the product request and store lookup; it blocks, so it must run off the main thread.
 */
public final class SkuDetailsRequestTask implements Runnable {

  final SkuDetailsRequest owner;
  final String basePath;
  final String cursor;

  public SkuDetailsRequestTask(SkuDetailsRequest skuDetailsRequest, String s, String s2) {
    owner = skuDetailsRequest;
    basePath = s;
    cursor = s2;
  }

  @Override
  public final void run() {
    SakashoSystem.j();
    new StringBuilder("execute start runOnWaitActionWorkerThread. this: ").append(this);
    String s = SkuDetailsRequest.buildRequestPath(owner, basePath, cursor);
    if (!SkuDetailsRequest.sendRequest(owner, s, owner.callback))
    {
      // The error has already gone to the callback through onRequestError.
      return;
    }
    String s1 = ResponseDecoder.decode(owner.response.body);
    SakashoSystem.j();
    new StringBuilder("Response Body JSON: ").append(s1);
    try
    {
      JSONObject jsonobject = new JSONObject(s1);
      JSONArray jsonarray = jsonobject.getJSONArray("platform_products");
      // With no products there is nothing to look up, so the server response is passed on
      // unchanged.
      if (jsonarray.length() == 0)
      {
        SakashoSystem.j();
        owner.callback.onResponse(owner.response.statusCode, owner.response.headers, owner.response.body);
        return;
      }
      ArrayList<String> skus = SkuDetailsRequest.extractSkus(owner, jsonarray);
      Map<String, SkuDetails> skuDetails;
      try
      {
        skuDetails = owner.skuDetailsManager.fetchAllSkuDetails(skus);
      }
      catch (BillingQueryException billingqueryexception)
      {
        SakashoSystem.j();
        new StringBuilder("e: ").append(billingqueryexception);
        // BillingSession has already reported the error to the callback before throwing, so none
        // is sent here.
        return;
      }
      jsonobject.put("platform_products", SkuDetailsRequest.mergeSkuDetails(owner, jsonarray, skuDetails));
      String s2 = jsonobject.toString();
      SakashoSystem.j();
      new StringBuilder("Updated Response Body JSON: ").append(s2);
      // The status is always reported as 200 and the server headers are dropped, since the body no
      // longer matches them.
      owner.callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(s2));
    }
    catch (JSONException jsonexception)
    {
      SakashoSystem.j();
      new StringBuilder("JSON Parse Error. e: ").append(jsonexception);
      ErrorDispatcher.respondErrorCode(owner.callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
    }
  }
}
