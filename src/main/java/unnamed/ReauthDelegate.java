package unnamed;

import java.net.HttpURLConnection;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper delegate for response.
 * Intercepts 401 errors, re-authenticates automatically
 * and resends the original request.
 */
public class ReauthDelegate implements ResponseCallback {
    private static final String TAG = ReauthDelegate.class.getSimpleName();

    ResponseCallback next;
    private SakashoRequest request;
    private int playerId;

    /**
     * The constructor
     *
     * @param next Delegate to be called after wrapped.
     * @param request request to resend after re-authentication.
     * @param playerId the player the request was sent for.
     */
    public ReauthDelegate(ResponseCallback next, SakashoRequest request, int playerId) {
        super();

        this.next = next;
        this.request = request;
        this.playerId = playerId;
    }

    /**
     * Call next.onResponse as is.
     *
     * @param httpStatusCode HTTP status.
     * @param headers response headers.
     * @param body Response body.
     */
    @Override
    public final void onResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body) {
        
        this.forwardResponse(httpStatusCode, headers, body);
    }

    /**
     * Receive onError() and if status code is 401 call reauth api.
     *
     * @param httpStatusCode HTTP status.
     * @param errorCodeString Error code.
     * @param body Error description.
     */
    @Override
    public final void onError(int httpStatusCode, String errorCodeString, byte[] body) {
        
        // Only a 401 triggers session restore; every other error goes straight to next.
        if (isUnauthorized(httpStatusCode)) {
            SakashoSystem.isDebug();

            // Kept so the retry delegate can forward through this instance's next.
            final ResponseCallback reauthDelegate = this;
            ResponseCallback tokenCreateDelegate = new ResponseCallback() {
                @Override
                public final void onResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body) {
                    SakashoSystem.isDebug();

                    // retry
                    request.sendDirect(new ReauthRetryDelegate((ReauthDelegate) reauthDelegate));
                }

                @Override
                public final void onError(int httpStatusCode, String errorCodeString, byte[] body) {
                    String errorCode = ErrorCodeParser.resolveErrorCode(errorCodeString, body);

                    // An inactive device is reported as its own code rather than folded into
                    // SESSION_NOT_FOUND.
                    if (errorCode.equals(ApiErrorCode.INACTIVE_PLAYER_DEVICE.name)) {
                        SakashoSystem.isDebug();
                        ErrorDispatcher.respondErrorCode(next, ApiErrorCode.INACTIVE_PLAYER_DEVICE, errorCode);
                        return;
                    }

                    // The server's error detail is kept and its message replaced by the resolved
                    // code; if the body is not JSON, only the code is sent.
                    try {
                        JSONObject error = ErrorCodeParser.extractErrorDetail(body);
                        error.put("message", errorCode);
                        ErrorDispatcher.respondErrorWithBody(next, ApiErrorCode.SESSION_NOT_FOUND, error, JsonFieldReader.parseSakashoParams(body));
                    } catch (JSONException e) {
                        SakashoSystem.isDebug();
                        ErrorDispatcher.respondErrorCode(next, ApiErrorCode.SESSION_NOT_FOUND, errorCode);
                    }
                }

                @Override
                public final int getToken() {
                    return next.getToken();
                }
            };

            // restore session
            SakashoTokenApi.restoreSession(tokenCreateDelegate);
        } else {
            next.onError(httpStatusCode, errorCodeString, body);
        }
    }

    @Override
    public final int getToken() {
        return next.getToken();
    }

    static boolean isUnauthorized(int httpStatusCode) {
        return httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * Package-visible so ReauthRetryDelegate can deliver the retried success to the same next.
     */
    final void forwardResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body) {
        next.onResponse(httpStatusCode, headers, body);
    }
}
