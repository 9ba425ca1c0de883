/*
 * Static helpers that validate their arguments, build requests to the birthday endpoints and send
 * them with the caller's callback wrapped in a CookedResponseDelegate. Invalid arguments are
 * reported through ErrorDispatcher and no request is sent.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayApi
{
  private static final String TAG = BirthdayApi.class.getSimpleName();

  /**
   * Holds only static methods, so it cannot be instantiated.
   */
  private BirthdayApi()
  {
  }

  public static void setBirthday(int year, int month, ResponseCallback callback)
  {
    // Year 0 or below, or a month outside 1 to 12, is rejected before any JSON is built. For
    // example, month 13 reports ILLEGAL_ARGUMENT and returns. Only year and month are sent.
    if ((year <= 0) || (month <= 0) || (month > 12))
    {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }
    JSONObject json = new JSONObject();
    try
    {
      json.put("year", year);
      json.put("month", month);
    }
    catch (JSONException e)
    {
      // The exception message is forwarded as a plain error rather than as an error code.
      ErrorDispatcher.respondError(callback, e.getMessage());
      return;
    }
    SakashoRequest request = new SakashoRequest();
    request.apiPath = "/v1/birthday";
    request.httpMethod = 1;
    request.requestBody = new CookedRequestBody(json.toString());
    request.send(new CookedResponseDelegate(callback));
  }

  public static void getAgeZone(ResponseCallback callback)
  {
    StringBuilder path = new StringBuilder().append("/v1/birthday/age_zone");
    SakashoRequest request = new SakashoRequest();
    request.apiPath = path.toString();
    request.httpMethod = 0;
    request.send(new CookedResponseDelegate(callback));
  }

  public static void getAgeMatching(int[] playerIds, ResponseCallback callback)
  {
    try
    {
      // An array that fails the check is reported as ILLEGAL_ARGUMENT, and no request is sent.
      ParamValidator.checkIntArrayNotEmpty(playerIds);
    }
    catch (IllegalArgumentException e)
    {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }
    // The IDs form a single path segment joined with commas, so {3, 7, 12} becomes
    // /v1/birthday/age_matching/3,7,12.
    String joinedIds = ResponseDecoder.join(playerIds, ",");
    SakashoRequest request = new SakashoRequest();
    request.apiPath = "/v1/birthday/age_matching/" + joinedIds;
    request.httpMethod = 0;
    request.send(new CookedResponseDelegate(callback));
  }
}
