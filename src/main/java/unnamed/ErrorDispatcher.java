package unnamed;

import org.json.JSONObject;

/**
 * エラーをディスパッチするユーティリティクラスです。
 */
public final class ErrorDispatcher {

    /**
     * エラーをディスパッチします。<br>
     * ApiErrorCode の INTERNAL_CLIENT_ERROR として処理します。
     */
    public static void respondError(ResponseCallback callback, String message) {
        respondErrorCode(callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, message);
    }

    /**
     * エラーをディスパッチします。<br>
     */
    public static void respondErrorCode(
            ResponseCallback callback, ApiErrorCode errCode, String message) {
        // Without a callback the error is dropped silently.
        if(callback == null) return;
        String body = ErrorCodeParser.errorJsonForMessage(errCode.name, message);
        // The HTTP status comes from the ApiErrorCode, and the body is the encoded JSON built above.
        callback.onError(errCode.httpStatus, null, ResponseDecoder.encode(body));
    }

    /**
     * エラーをディスパッチします。<br>
     * JSON を指定できます。
     */
    public static void respondErrorWithBody(ResponseCallback callback, ApiErrorCode errCode, JSONObject detail, JSONObject jsonObject) {
        if(callback == null) return;
        String body = ErrorCodeParser.buildErrorJson(errCode.name, detail, jsonObject);
        callback.onError(errCode.httpStatus, null, ResponseDecoder.encode(body));
    }
}
