package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wrapper delegate for preventing re-auth loop.
 */
final class ReauthRetryDelegate implements ResponseCallback {

    final ReauthDelegate reauthDelegate;

    /**
     * Constructor of a ReauthRetryDelegate class.
     *
     * @param reauthDelegate ReauthDelegate
     */
    ReauthRetryDelegate(ReauthDelegate reauthDelegate) {
        super();
        this.reauthDelegate = reauthDelegate;
    }

    /**
     * Call reauthDelegate.forwardResponse(...)
     *
     * @param httpStatusCode HTTP status
     * @param headers response headers
     * @param body Response body
     */
    @Override
    public final void onResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body) {
        
        
        reauthDelegate.forwardResponse(httpStatusCode, headers, body);
    }

    /**
     * Call reauthDelegate.next.onError(...) if status code is not 401.
     * If status code is 401,
     * then report INACTIVE_PLAYER_DEVICE or SESSION_NOT_FOUND to reauthDelegate.next.
     *
     * @param httpStatusCode HTTP status
     * @param errorCodeString error code string
     * @param body Error detail.
     */
    @Override
    public final void onError(int httpStatusCode, String errorCodeString, byte[] body) {
        // A 401 here means the request failed even after session restore, so it is reported as
        // final.
        if (ReauthDelegate.isUnauthorized(httpStatusCode)) {
            String errorCode = ErrorCodeParser.resolveErrorCode(errorCodeString, body);

            if (errorCode.equals(ApiErrorCode.INACTIVE_PLAYER_DEVICE.name)) {
                SakashoSystem.isDebug();
                ErrorDispatcher.respondErrorCode(reauthDelegate.next, ApiErrorCode.INACTIVE_PLAYER_DEVICE, errorCode);
                return;
            }

            try {
                JSONObject error = ErrorCodeParser.extractErrorDetail(body);
                error.put("message", errorCode);
                ErrorDispatcher.respondErrorWithBody(reauthDelegate.next, ApiErrorCode.SESSION_NOT_FOUND, error, JsonFieldReader.parseSakashoParams(body));
            } catch (JSONException e) {
                SakashoSystem.isDebug();
                ErrorDispatcher.respondErrorCode(reauthDelegate.next, ApiErrorCode.SESSION_NOT_FOUND, errorCode);
            }
        } else {
            // Non-401 errors after the retry pass through unchanged.
            this.reauthDelegate.next.onError(httpStatusCode, errorCodeString, body);
        }
    }

    @Override
    public final int getToken() {
        return this.reauthDelegate.next.getToken();
    }
}
