/*
 * Manages the link between the player and a Facebook account on the single path
 * /v1/facebook_linkage, changing only the method code. Linking posts a JSON body with method 1,
 * unlinking uses method 3, and the lookup uses the default method. Linking marks its request
 * cacheable under "facebook", and unlinking removes that cache group, so the two calls must use
 * the same key string.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLinkageApi {
    private static final String TAG = FacebookLinkageApi.class.getSimpleName();

    private FacebookLinkageApi() {}

    /**
     * An empty access token is reported as ILLEGAL_ARGUMENT and no request is sent.
     * is_overwritable carries the caller's flag unchanged.
     */
    public static void linkFacebook(String accessToken, boolean isOverwriteIfAlreadyAssociated, ResponseCallback responseCallback) {
        JSONObject parameters = new JSONObject();
        try {
            ParamValidator.checkStringNotEmpty(accessToken);
        } catch (IllegalArgumentException e2) {
            ErrorDispatcher.respondErrorCode(responseCallback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        try {
            parameters.put("access_token", accessToken);
            parameters.put("is_overwritable", isOverwriteIfAlreadyAssociated);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(responseCallback, "Can't create JSON");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/facebook_linkage";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(parameters.toString());
        request.useCache = true;
        request.cacheKey = "facebook";
        request.send(new CookedResponseDelegate(new CommonKeyValueDelegate(responseCallback), true));
    }

    public static void unlinkFacebook(ResponseCallback responseCallback) {
        // The cache is cleared before the request goes out, so it is gone even if the unlink
        // request later fails.
        ResponseCache.INSTANCE.removeGroup("facebook");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/facebook_linkage";
        request.httpMethod = 3;
        request.send(new CookedResponseDelegate(responseCallback));
    }

    public static void getFacebookLinkage(ResponseCallback responseCallback) {
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/facebook_linkage";
        request.send(new CookedResponseDelegate(responseCallback));
    }
}
