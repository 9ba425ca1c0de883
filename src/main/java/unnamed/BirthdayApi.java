package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayApi
{
  private static final String TAG = "ci";

  private BirthdayApi()
  {
  }

  /**
   * Year must be positive and month must be 1 to 12. The day is never sent, and invalid input is
   * reported through the callback instead of being thrown.
   */
  public static void setBirthday(int paramInt1, int paramInt2, ResponseCallback paramResponseCallback)
  {
    if ((paramInt1 <= 0) || (paramInt2 <= 0) || (paramInt2 > 12))
    {
      ErrorDispatcher.respondErrorCode(paramResponseCallback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }
    JSONObject localJSONObject = new JSONObject();
    try
    {
      localJSONObject.put("year", paramInt1);
      localJSONObject.put("month", paramInt2);
    }
    catch (JSONException localJSONException)
    {
      ErrorDispatcher.respondError(paramResponseCallback, localJSONException.getMessage());
      return;
    }
    String str = "/v1/birthday";
    SakashoRequest localSakashoRequest = new SakashoRequest();
    localSakashoRequest.apiPath = str;
    // Method 1 is used for this write, while the read endpoints use 0.
    localSakashoRequest.httpMethod = 1;
    localSakashoRequest.requestBody = new CookedRequestBody(localJSONObject.toString());
    localSakashoRequest.send(new CookedResponseDelegate(paramResponseCallback));
  }

  public static void getAgeZone(ResponseCallback paramResponseCallback)
  {
    StringBuilder localStringBuilder = new StringBuilder().append("/v1/birthday/age_zone");
    SakashoRequest localSakashoRequest = new SakashoRequest();
    localSakashoRequest.apiPath = localStringBuilder.toString();
    localSakashoRequest.httpMethod = 0;
    localSakashoRequest.send(new CookedResponseDelegate(paramResponseCallback));
  }

  /**
   * Ids are joined with commas into one path segment, so [3, 7] requests
   * /v1/birthday/age_matching/3,7. An empty or rejected array is reported as an illegal argument
   * without sending any request.
   */
  public static void getAgeMatching(int[] paramArrayOfInt, ResponseCallback paramResponseCallback)
  {
    try
    {
      ParamValidator.checkIntArrayNotEmpty(paramArrayOfInt);
    }
    catch (IllegalArgumentException localIllegalArgumentException)
    {
      ErrorDispatcher.respondErrorCode(paramResponseCallback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }
    String str1 = ResponseDecoder.join(paramArrayOfInt, ",");
    String str2 = "/v1/birthday/age_matching/" + str1;
    SakashoRequest localSakashoRequest = new SakashoRequest();
    localSakashoRequest.apiPath = str2;
    localSakashoRequest.httpMethod = 0;
    localSakashoRequest.send(new CookedResponseDelegate(paramResponseCallback));
  }
}
