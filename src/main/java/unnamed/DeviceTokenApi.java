/*
 * Registers and removes this device's push token on the server. registerDeviceToken POSTs the
 * token in a JSON body, while unregisterDeviceToken sends a DELETE with the token in the URL path.
 * Both methods reject an empty token with DEVICE_TOKEN_NOT_READY before building any request. Both
 * hand the reply to the caller's callback through a CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceTokenApi {

    /*
     * 以下のAPIを呼び出し、デバイストークンを保存する
     */
    public static void registerDeviceToken(String deviceToken, ResponseCallback callback) {
        try {
            // An empty token fails here, and the callback gets DEVICE_TOKEN_NOT_READY without any
            // network call.
            ParamValidator.checkStringNotEmpty(deviceToken);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.DEVICE_TOKEN_NOT_READY, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder().append("/v1/push_notification/device_token");

        JSONObject obj = new JSONObject();
        try {
            obj.put("device_token", deviceToken);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();

        request.apiPath = apiPath.toString();
        request.httpMethod = SakashoRequest.HttpMethod.POST;
        // The body is the JSON text, e.g. {"device_token":"abc"} for the token "abc".
        request.requestBody = new CookedRequestBody(obj.toString());

        CookedResponseDelegate respDelegate = new CookedResponseDelegate(callback);
        request.send(respDelegate);
    }

    /*
     * 以下のAPIを呼び出し、デバイストークンを削除する
     */
    public static void unregisterDeviceToken(String deviceToken, ResponseCallback callback) {
        try {
            ParamValidator.checkStringNotEmpty(deviceToken);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.DEVICE_TOKEN_NOT_READY, null);
            return;
        }

        // The token becomes the last path segment, so it is URL-encoded first; a raw "/" in it
        // would otherwise split the path.
        String encodedDeviceToken = UrlEncoder.urlEncode(deviceToken);

        StringBuilder apiPath = new StringBuilder()
                .append("/v1/push_notification/device_token/")
                .append(encodedDeviceToken);

        SakashoRequest request = new SakashoRequest();

        request.apiPath = apiPath.toString();
        request.httpMethod = SakashoRequest.HttpMethod.DELETE;

        CookedResponseDelegate respDelegate = new CookedResponseDelegate(callback);
        request.send(respDelegate);
    }
}
