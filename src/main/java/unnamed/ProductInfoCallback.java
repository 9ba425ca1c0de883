package unnamed;

import java.util.ArrayList;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a product list response and rewrites it with the store's details before passing it on. Any
 * product the store does not know is dropped.
 */
public class ProductInfoCallback
  implements ResponseCallback
{
  static final String TAG = "ch";

  ResponseCallback delegate;

  public ProductInfoCallback(ResponseCallback paramResponseCallback)
  {
    delegate = paramResponseCallback;
  }

  @Override
  public final void onResponse(int paramInt, ResponseHeader[] paramArrayOfResponseHeader, byte[] paramArrayOfByte)
  {
    String str = ResponseDecoder.decode(paramArrayOfByte);
    SakashoSystem.isDebugMode();
    new StringBuilder("Raw JSON: ").append(str);
    try
    {
      final JSONObject localJSONObject1 = new JSONObject(str);
      final JSONArray localJSONArray = localJSONObject1.getJSONArray("products");
      // An empty list is forwarded untouched without querying the store. With a null delegate,
      // though, it still goes through the store query.
      if ((localJSONArray.length() == 0) && (delegate != null))
      {
        delegate.onResponse(paramInt, paramArrayOfResponseHeader, paramArrayOfByte);
        return;
      }
      // The store query runs only after the recovery runner reports it is initialized; its errors
      // go to the delegate unchanged.
      RecoveryRunner.ensureInitialized(new ResponseCallback()
      {
        @Override
        public final void onResponse(int paramAnonymousInt, ResponseHeader[] paramAnonymousArrayOfResponseHeader, byte[] paramAnonymousArrayOfByte)
        {
          try
          {
            int i = localJSONArray.length();
            final ArrayList localArrayList = new ArrayList();
            for (int j = 0; j < i; j++)
            {
              JSONObject localJSONObject = localJSONArray.getJSONObject(j);
              String str = JsonFieldReader.getNullableString(localJSONObject, "platform_product_id");
              if (str == null) {
                SakashoSystem.isDebugMode();
                new StringBuilder("platform_product_id is null: json=").append(localJSONObject);
              } else {
                // Products with no platform_product_id are left out of the store query, and they
                // are also left out of the filtered result.
                localArrayList.add(str);
              }
            }
            boolean bool = RecoveryRunner.getBillingHelper().queryInAppDetails(localArrayList, new IabHelper.SkuDetailsQueryListener()
            {
              @Override
              public final void onSkuDetailsQueryFinished(IabResult paramAnonymous2BillingResult, Map<String, SkuDetails> paramAnonymous2Map)
              {
                if (paramAnonymous2BillingResult.isFailure())
                {
                  SakashoSystem.isDebugMode();
                  ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.STORE_SERVER_ERROR, "Failed to query sku details: " + paramAnonymous2BillingResult);
                  return;
                }
                // keep only the products the store knows, with the store's name, description and price
                try
                {
                  int i = localJSONArray.length();
                  JSONArray filteredProducts = new JSONArray();
                  for (int j = 0; j < i; j++)
                  {
                    JSONObject localJSONObject = localJSONArray.getJSONObject(j);
                    String str = JsonFieldReader.getNullableString(localJSONObject, "platform_product_id");
                    if (str != null)
                    {
                      SkuDetails localSkuDetails = (SkuDetails)paramAnonymous2Map.get(str);
                      if (localSkuDetails == null)
                      {
                        SakashoSystem.isDebugMode();
                        new StringBuilder("[SKIP] Can't query product info from Google: ").append(str);
                      }
                      else
                      {
                        SakashoSystem.isDebugMode();
                        new StringBuilder("SkuDetails: ").append(localSkuDetails);
                        localJSONObject.put("name", localSkuDetails.title);
                        localJSONObject.put("description", localSkuDetails.description);
                        RecoveryRunner.getBillingHelper();
                        int k = PurchaseManager.toPriceAmount(localSkuDetails);
                        // A nonpositive price from the store keeps the server's price and
                        // formatted price, while currency and micros are still overwritten.
                        if (k > 0)
                        {
                          localJSONObject.put("price", k);
                          localJSONObject.put("formatted_price", localSkuDetails.price);
                        }
                        else
                        {
                          SakashoSystem.isDebugMode();
                          new StringBuilder("Can't replace price: ").append(localSkuDetails);
                        }
                        localJSONObject.put("currency_code", localSkuDetails.priceCurrencyCode);
                        localJSONObject.put("price_amount_micros", localSkuDetails.priceAmountMicros);
                        filteredProducts.put(localJSONObject);
                      }
                    }
                  }
                  // The original response object is reused with its products replaced, so other
                  // top level fields pass through. The rebuilt body is always sent with status 200
                  // and no headers.
                  localJSONObject1.put("products", filteredProducts);
                  if (delegate != null)
                  {
                    SakashoSystem.isDebugMode();
                    new StringBuilder("Filtered JSON: ").append(localJSONObject1);
                    delegate.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(localJSONObject1.toString()));
                  }
                }
                catch (JSONException localJSONException)
                {
                  ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                }
              }
            });
            // False means the query could not even start, so no listener call will follow and the
            // error is reported here.
            if (!bool)
            {
              SakashoSystem.isDebugMode();
              ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.STORE_SERVER_ERROR, "Failed to begin querying sku details");
            }
          }
          catch (JSONException localJSONException)
          {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
          }
        }

        @Override
        public final void onError(int paramAnonymousInt, String paramAnonymousString, byte[] paramAnonymousArrayOfByte)
        {
          if (delegate != null)
            delegate.onError(paramAnonymousInt, paramAnonymousString, paramAnonymousArrayOfByte);
        }

        @Override
        public final int getStatusCode()
        {
          return delegate != null ? delegate.getStatusCode() : 0;
        }
      });
    }
    catch (JSONException localJSONException)
    {
      ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
    }
  }

  @Override
  public final void onError(int paramInt, String paramString, byte[] paramArrayOfByte)
  {
    if (delegate != null)
      delegate.onError(paramInt, paramString, paramArrayOfByte);
  }

  @Override
  public final int getStatusCode()
  {
    // Unlike the other methods, this has no null check on delegate.
    return delegate.getStatusCode();
  }
}
