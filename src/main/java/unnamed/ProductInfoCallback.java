/*
 * Wraps another callback so that a product list response is merged with store data before the
 * wrapped callback receives it. The body is parsed, and an empty products array is passed through
 * unchanged. Otherwise, once RecoveryRunner.ensureInitialized calls back, the platform_product_id
 * of each product is collected and queried through the billing helper. When that query finishes,
 * products the store knows get the store's title, description, price fields and currency, and all
 * other products are dropped. The rewritten response then goes to the delegate, while parse and
 * store failures become error codes sent through ErrorDispatcher.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoCallback
  implements ResponseCallback
{
  /**
   * Receives the final result or error. The success paths and onError check it for null before
   * calling it.
   */
  ResponseCallback delegate;

  public ProductInfoCallback(ResponseCallback delegate)
  {
    this.delegate = delegate;
  }

  @Override
  public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body)
  {
    // Bad JSON or a missing products array throws JSONException, which the outer catch turns into
    // INTERNAL_CLIENT_ERROR.
    String rawJson = ResponseDecoder.decode(body);
    SakashoSystem.isDebugMode();
    new StringBuilder("Raw JSON: ").append(rawJson);
    try
    {
      final JSONObject response = new JSONObject(rawJson);
      final JSONArray products = response.getJSONArray("products");
      // An empty list is forwarded with the original status, headers and body. With a null
      // delegate, an empty list still goes on to the store query.
      if ((products.length() == 0) && (delegate != null))
      {
        delegate.onResponse(statusCode, headers, body);
        return;
      }
      // The store query starts only after this callback is called on success. Initialization
      // errors go straight to the delegate.
      RecoveryRunner.ensureInitialized(new ResponseCallback()
      {
        @Override
        public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body)
        {
          try
          {
            int count = products.length();
            final ArrayList<String> skus = new ArrayList<String>();
            for (int i = 0; i < count; i++)
            {
              JSONObject product = products.getJSONObject(i);
              // Products without an ID are left out of the query, and the filtering pass below
              // skips them as well.
              String sku = JsonFieldReader.getNullableString(product, "platform_product_id");
              if (sku == null) {
                SakashoSystem.isDebugMode();
                new StringBuilder("platform_product_id is null: json=").append(product);
              } else {
                skus.add(sku);
              }
            }
            // A false return means the query did not begin, which is reported below as
            // STORE_SERVER_ERROR.
            boolean isStarted = RecoveryRunner.getBillingHelper().queryInAppDetails(skus, new IabHelper.SkuDetailsQueryListener()
            {
              @Override
              public final void onSkuDetailsQueryFinished(IabResult result, Map<String, SkuDetails> skuDetails)
              {
                if (result.isFailure())
                {
                  SakashoSystem.isDebugMode();
                  ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.STORE_SERVER_ERROR, "Failed to query sku details: " + result);
                  return;
                }
                // keep only the products the store knows, with the store's name, description and price
                try
                {
                  int count = products.length();
                  JSONArray filteredProducts = new JSONArray();
                  for (int i = 0; i < count; i++)
                  {
                    // These objects belong to the original response, so put() edits them in place
                    // and the same objects are reused in filteredProducts.
                    JSONObject product = products.getJSONObject(i);
                    String sku = JsonFieldReader.getNullableString(product, "platform_product_id");
                    if (sku != null)
                    {
                      SkuDetails details = skuDetails.get(sku);
                      if (details == null)
                      {
                        SakashoSystem.isDebugMode();
                        new StringBuilder("[SKIP] Can't query product info from Google: ").append(sku);
                      }
                      else
                      {
                        SakashoSystem.isDebugMode();
                        new StringBuilder("SkuDetails: ").append(details);
                        product.put("name", details.title);
                        product.put("description", details.description);
                        RecoveryRunner.getBillingHelper();
                        // A positive amount replaces price and formatted_price. Otherwise the
                        // server's values stay, while the currency code and micros are written
                        // from the store in either case.
                        int price = PurchaseManager.toPriceAmount(details);
                        if (price > 0)
                        {
                          product.put("price", price);
                          product.put("formatted_price", details.price);
                        }
                        else
                        {
                          SakashoSystem.isDebugMode();
                          new StringBuilder("Can't replace price: ").append(details);
                        }
                        product.put("currency_code", details.priceCurrencyCode);
                        product.put("price_amount_micros", details.priceAmountMicros);
                        filteredProducts.put(product);
                      }
                    }
                  }
                  // Replacing the array removes products that had no ID or no store details from
                  // the response passed on.
                  response.put("products", filteredProducts);
                  if (delegate != null)
                  {
                    SakashoSystem.isDebugMode();
                    new StringBuilder("Filtered JSON: ").append(response);
                    // The status is fixed at 200 with no headers because the body is re-encoded
                    // from the modified JSON, not from the server's bytes.
                    delegate.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(response.toString()));
                  }
                }
                catch (JSONException e)
                {
                  ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                }
              }
            });
            if (!isStarted)
            {
              SakashoSystem.isDebugMode();
              ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.STORE_SERVER_ERROR, "Failed to begin querying sku details");
            }
          }
          catch (JSONException e)
          {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
          }
        }

        @Override
        public final void onError(int statusCode, String errorCode, byte[] body)
        {
          if (delegate != null)
            delegate.onError(statusCode, errorCode, body);
        }

        @Override
        public final int getToken()
        {
          // Without a delegate the token is 0.
          return delegate != null ? delegate.getToken() : 0;
        }
      });
    }
    catch (JSONException e)
    {
      ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
    }
  }

  @Override
  public final void onError(int statusCode, String errorCode, byte[] body)
  {
    if (delegate != null)
      delegate.onError(statusCode, errorCode, body);
  }

  @Override
  public final int getToken()
  {
    return delegate.getToken();
  }
}
