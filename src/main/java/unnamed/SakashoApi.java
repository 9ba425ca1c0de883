/*
 * Builds web-page URLs that carry a short-lived token, and keeps the player's localization choice.
 * Each public request method checks its argument, builds a path and calls
 * requestWithTemporaryToken. That method gets a token through requestTemporaryTokenOrGame, adds
 * localization parameters, the token and the cached device query, then hands the caller a JSON
 * body with an added url_with_token field. initDeviceInfo must run first: until it does, the
 * device fields are null and Java string concatenation inserts the text "null". The stored
 * "sss_localization" value is shared by setLocalization, getLocalization and the URL building.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SakashoApi
{
  private static final String logTag = SakashoApi.class.getSimpleName();

  /**
   * The three device fields and commonQuery are static and shared by every request; initDeviceInfo
   * sets them.
   */
  private static String appVersion;

  private static String osVersion;

  private static String modelName;

  /**
   * Starts with '&' because it always follows the token parameter. With app version 1.0 and OS
   * version 13, it reads "&_app_version=1.0&_os=android&_os_version=13&_model_name=…".
   */
  private static String commonQuery;

  /**
   * Every member is static, so instances are never created.
   */
  private SakashoApi()
  {

  }

  /**
   * Always returns true; it only reads values and caches them.
   */
  public static boolean initDeviceInfo(Activity activity)
  {
    appVersion = SakashoSystem.getAppVersion(activity);
    osVersion = Build.VERSION.RELEASE;
    modelName = Build.MODEL;

    // Each value is URL-encoded so that spaces or symbols in the model name cannot break the
    // query.
    commonQuery = "&_app_version=" + UrlEncoder.urlEncode(appVersion) + "&_os=android" + "&_os_version=" + UrlEncoder.urlEncode(osVersion) + "&_model_name=" + UrlEncoder.urlEncode(modelName);

    return true;
  }

  public static void requestTemporaryToken(ResponseCallback callback)
  {
    requestTemporaryTokenOrGame(false, callback);
  }

  /**
   * With the flag false, the token request goes straight to the caller's callback. With the flag
   * true, the callback is wrapped so that one specific error triggers a second request to the game
   * token endpoint.
   */
  private static void requestTemporaryTokenOrGame(boolean isGameTemporaryToken, ResponseCallback callback)
  {
    if (isGameTemporaryToken) {
      SakashoRequest req = new SakashoRequest();
      req.apiPath = "/v1/sss_token/temporary_token";
      req.httpMethod = 1;
      // The wrapper passes success responses and getToken to the caller unchanged, and accepts a
      // null caller callback.
      req.send(new CookedResponseDelegate(new ResponseCallback() {
        @Override
        public void onResponse(int result, ResponseHeader[] responseHeaders, byte[] body) {
          if (callback != null)
            callback.onResponse(result, responseHeaders, body);
        }

        @Override
        public int getToken()
        {
          if (callback != null) {
            return callback.getToken();
          }
          return 0;
        }

        @Override
        public void onError(int status, String responseCodeString, byte[] body)
        {
          // The error code and the "message" field are both read from the error body; the fallback
          // needs both.
          String eCodeString = ErrorCodeParser.resolveErrorCode(responseCodeString, body);
          JSONObject errorJson = ErrorCodeParser.extractErrorDetail(body);
          String cause = JsonFieldReader.optStringOr(errorJson, "message", null);

          SakashoSystem.debugLog();

          // fall back to the game temporary token when the player has no session
          if ((eCodeString.equals(ApiErrorCode.SESSION_NOT_FOUND.name)) && (ApiErrorCode.PLAYER_NOT_FOUND.name.equals(cause)))
          {
            SakashoRequest req = new SakashoRequest();
            req.apiPath = "/v1/sss_token/game_temporary_token";
            req.httpMethod = 1;
            // The fallback answer goes to the caller's callback without the wrapper, so a second
            // failure is reported and is not retried.
            req.sendDirect(new CookedResponseDelegate(callback));
          }
          else
          {
            if (callback != null)
              callback.onError(status, responseCodeString, body);
          }
        }
      }));
    }
    else {
      SakashoRequest req = new SakashoRequest();
      req.apiPath = "/v1/sss_token/temporary_token";
      req.httpMethod = 1;
      req.send(new CookedResponseDelegate(callback));
    }
  }

  /**
   * The flag only chooses whether the game-token fallback is allowed; the path is built the same
   * way either way.
   */
  private static void requestWithTemporaryToken(String apiPathAndQuery, boolean retryWithGameTempToken, ResponseCallback callback)
  {
    requestTemporaryTokenOrGame(retryWithGameTempToken, new ResponseCallback() {
      @Override
      public void onResponse(int result, ResponseHeader[] responseHeaders, byte[] body) {
        String decodedBody = ResponseDecoder.decode(body);
        try {
          JSONObject resJson = new JSONObject(decodedBody);

          String tokenName = "sss_temporary_token";
          // A fallback response carries game_temporary_token instead of sss_temporary_token, so
          // the parameter name follows whichever key the response holds.
          if ((retryWithGameTempToken) && (!resJson.has("sss_temporary_token"))) {
            tokenName = "game_temporary_token";
          }

          String localizedPath = SakashoApi.appendLocalizationParams(apiPathAndQuery);
          // The separator is worked out after localization, which may already have added '?'.
          // "/information" gets '?', and "/information/detail?unique_key=a" gets '&'.
          char separator = localizedPath.indexOf('?') != -1 ? '&' : '?';
          // Example result: base URL + "/information?sss_temporary_token=abc" + commonQuery. The
          // token is encoded; the path was encoded by the caller.
          resJson.put("url_with_token", SakashoSystem.getWebBaseUrl() + localizedPath + 
            separator + tokenName + "=" + UrlEncoder.urlEncode(JsonFieldReader.getNullableString(resJson, tokenName)) + 
            SakashoApi.commonQuery);

          if (callback != null)
            callback.onResponse(result, responseHeaders, ResponseDecoder.encode(resJson.toString()));
        }
        catch (JSONException e) {
          // A body that does not parse, or a failed put, is reported to the caller as
          // INTERNAL_CLIENT_ERROR.
          SakashoSystem.debugLog();
          ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
        }
      }

      @Override
      public void onError(int status, String responseCodeString, byte[] body) {
        if (callback != null)
          callback.onError(status, responseCodeString, body);
      }

      @Override
      public int getToken()
      {
        if (callback != null) {
          return callback.getToken();
        }
        return 0;
      }
    });
  }

  /**
   * This is the only request method that passes true, so only templates fall back to the game
   * token.
   */
  public static void getTemplate(String resourceName, ResponseCallback callback)
  {
    try
    {
      // An empty resource name is reported as ILLEGAL_ARGUMENT through the callback and no request
      // is sent.
      ParamValidator.checkStringNotEmpty(resourceName);
    }
    catch (IllegalArgumentException e) {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }

    String apiPath = "/templates/" + UrlEncoder.urlEncode(resourceName);
    requestWithTemporaryToken(apiPath, true, callback);
  }

  public static void getOriginalTemplate(String resourceName, ResponseCallback callback)
  {
    try
    {
      ParamValidator.checkStringNotEmpty(resourceName);
    }
    catch (IllegalArgumentException e) {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }

    String apiPath = "/original_templates/" + UrlEncoder.urlEncode(resourceName);
    requestWithTemporaryToken(apiPath, false, callback);
  }

  /**
   * The id must be positive. The name and extra text are optional and are appended only when they
   * are non-empty.
   */
  public static void reportViolation(int offenderPlayerId, String offenderPlayerName, String violationContentExtra, ResponseCallback callback)
  {
    if (offenderPlayerId <= 0) {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }

    StringBuilder urlBuilder = new StringBuilder();
    // The path already holds '?', so the '&' rule in requestWithTemporaryToken applies to it.
    urlBuilder.append("/violation_reports?");
    urlBuilder.append("offender_player_id=");
    urlBuilder.append(offenderPlayerId);

    if ((offenderPlayerName != null) && (offenderPlayerName.length() > 0)) {
      String enc = UrlEncoder.urlEncode(offenderPlayerName);
      urlBuilder.append("&offender_player_name=");
      urlBuilder.append(enc);
    }
    if ((violationContentExtra != null) && (violationContentExtra.length() > 0)) {
      String enc = UrlEncoder.urlEncode(violationContentExtra);
      urlBuilder.append("&violation_content_extra=");
      urlBuilder.append(enc);
    }

    String apiPath = urlBuilder.toString();
    requestWithTemporaryToken(apiPath, false, callback);
  }

  public static void getVirtualCurrencyBalances(int[] virtualCurrencyIds, ResponseCallback callback)
  {
    try
    {
      // An empty id array is rejected before any request is made.
      ParamValidator.checkIntArrayNotEmpty(virtualCurrencyIds);
    }
    catch (IllegalArgumentException e) {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }

    // All ids go into one path segment, so several balances come from a single request.
    String virtualCurrencyIdsStr = ResponseDecoder.join(virtualCurrencyIds, ",");

    String apiPath = "/payment/virtual_currencies/" + virtualCurrencyIdsStr + "/balances";
    requestWithTemporaryToken(apiPath, false, callback);
  }

  public static void editPlayerSavedData(String dataKey, ResponseCallback callback)
  {
    try
    {
      ParamValidator.checkStringNotEmpty(dataKey);
    }
    catch (IllegalArgumentException e) {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }

    // The key is encoded because it becomes a path segment.
    String apiPath = "/player_saved_data/" + UrlEncoder.urlEncode(dataKey) + "/edit";
    requestWithTemporaryToken(apiPath, false, callback);
  }

  public static void setLocalization(String locale, String timeZone, ResponseCallback callback)
  {
    // Only "ja" or "en" and "JST", "UTC" or "PST" are accepted; any other pair is rejected before
    // anything is stored.
    if (((!locale.equals("ja")) && (!locale.equals("en"))) || ((!timeZone.equals("JST")) && (!timeZone.equals("UTC")) && (!timeZone.equals("PST"))))
    {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }

    JSONObject obj = new JSONObject();
    try
    {
      obj.put("locale", locale);
      obj.put("time_zone", timeZone);
      // is_default false marks an explicit choice, and only then does appendLocalizationParams add
      // parameters.
      obj.put("is_default", false);
      // A failed store is reported as SESSION_NOT_FOUND.
      if (!SakashoSystem.putValue("sss_localization", obj.toString()))
      {
        ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.SESSION_NOT_FOUND, null);
        return;
      }
    }
    catch (JSONException e)
    {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
      return;
    }

    // The stored JSON is returned at once with status 200 and no headers; no network call is made.
    callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(obj.toString()));
  }

  public static void getLocalization(ResponseCallback callback)
  {
    JSONObject obj = loadLocalization();
    callback.onResponse(200, new ResponseHeader[0], ResponseDecoder.encode(obj.toString()));
  }

  /**
   * With nothing stored, returns ja/JST with is_default true. If the stored string does not parse,
   * the empty object is returned.
   */
  private static JSONObject loadLocalization()
  {
    String objStr = SakashoSystem.getValue("sss_localization");
    JSONObject obj = new JSONObject();
    try {
      if (objStr != null) {
        obj = new JSONObject(objStr);
      } else {
        obj.put("locale", "ja");
        obj.put("time_zone", "JST");
        obj.put("is_default", true);
      }
    }
    catch (JSONException e)
    {
    }
    return obj;
  }

  private static String appendLocalizationParams(String original)
  {
    JSONObject obj = loadLocalization();
    StringBuilder sb = new StringBuilder();
    sb.append(original);

    // Starts as true, so an empty or broken stored object adds no parameters.
    boolean isDefault = true;
    try
    {
      isDefault = obj.getBoolean("is_default");
    }
    catch (JSONException e)
    {
    }
    if (!isDefault) {
      // Example: "/information" with en/UTC stored becomes "/information?locale=en&time_zone=UTC".
      // The values are not encoded because they are limited to the validated set.
      char separator = original.indexOf('?') != -1 ? '&' : '?';
      String locale = null;
      String timeZone = null;
      try {
        // Both keys are read before anything is appended, so a missing key appends nothing at all.
        locale = obj.getString("locale");
        timeZone = obj.getString("time_zone");
        sb.append(separator);
        sb.append("locale=");
        sb.append(locale);
        sb.append("&time_zone=");
        sb.append(timeZone);
      }
      catch (JSONException e)
      {
      }
    }

    return sb.toString();
  }

  public static void getInformationDetail(String uniqueKey, ResponseCallback callback)
  {
    try {
      ParamValidator.checkStringNotEmpty(uniqueKey);
    }
    catch (IllegalArgumentException e) {
      ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
      return;
    }

    String apiPath = "/information/detail?unique_key=" + UrlEncoder.urlEncode(uniqueKey);
    requestWithTemporaryToken(apiPath, false, callback);
  }

  /**
   * Unlike the other requests, this uses the locale argument and the device's default time zone
   * ID, not the stored localization. It also never takes the game-token fallback.
   */
  public static void getTokenizedUrl(String original, String locale, ResponseCallback callback)
  {
    requestTemporaryTokenOrGame(false, new ResponseCallback() {
      @Override
      public void onResponse(int result, ResponseHeader[] responseHeaders, byte[] body) {
        String decodedBody = ResponseDecoder.decode(body);
        try {
          JSONObject resJson = new JSONObject(decodedBody);

          String temporaryToken = JsonFieldReader.getNullableString(resJson, "sss_temporary_token");
          String timeZoneID = TimeZone.getDefault().getID();
          // The parameters sit in a HashMap, so their order in the URL is not fixed.
          Map queries = new HashMap();
          queries.put("sss_temporary_token", UrlEncoder.urlEncode(temporaryToken));
          queries.put("locale", locale);
          queries.put("time_zone", timeZoneID);
          queries.put("_app_version", UrlEncoder.urlEncode(SakashoApi.appVersion));
          queries.put("_os", "android");
          queries.put("_os_version", UrlEncoder.urlEncode(SakashoApi.osVersion));
          queries.put("_model_name", UrlEncoder.urlEncode(SakashoApi.modelName));

          StringBuffer sb = new StringBuffer();
          for (Map.Entry entry : (Set<Map.Entry>) queries.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "&");
          }

          String paramsStr = sb.toString();
          // Removes the trailing '&'. The map always has seven entries, so the string is never
          // empty here.
          paramsStr = paramsStr.substring(0, paramsStr.length() - 1);

          char separator = original.indexOf('?') != -1 ? '&' : '?';
          resJson.put("url_with_token", SakashoSystem.getWebBaseUrl() + original + separator + paramsStr);

          if (callback != null)
            callback.onResponse(result, responseHeaders, ResponseDecoder.encode(resJson.toString()));
        }
        catch (JSONException e) {
          SakashoSystem.debugLog();
          ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
        }
      }

      @Override
      public void onError(int status, String responseCodeString, byte[] body) {
        if (callback != null)
          callback.onError(status, responseCodeString, body);
      }

      @Override
      public int getToken()
      {
        if (callback != null) {
          return callback.getToken();
        }
        return 0;
      }
    });
  }

  /**
   * The endpoints without parameters below all share the requestWithTemporaryToken flow with no
   * fallback.
   */
  public static void getInformation(ResponseCallback callback)
  {
    String apiPath = "/information";
    requestWithTemporaryToken(apiPath, false, callback);
  }

  public static void getInquiries(ResponseCallback callback)
  {
    String apiPath = "/inquiries";
    requestWithTemporaryToken(apiPath, false, callback);
  }

  public static void getOpinionForm(ResponseCallback callback)
  {
    String apiPath = "/opinions/new";
    requestWithTemporaryToken(apiPath, false, callback);
  }

  public static void getPlayerSavedData(ResponseCallback callback)
  {
    String apiPath = "/player_saved_data";
    requestWithTemporaryToken(apiPath, false, callback);
  }

  public static void getGuildThreads(ResponseCallback callback)
  {
    String apiPath = "/bbs_guild_threads";
    requestWithTemporaryToken(apiPath, false, callback);
  }

  public static void getInformationTop(ResponseCallback callback)
  {
    String apiPath = "/information/top";
    requestWithTemporaryToken(apiPath, false, callback);
  }
}
