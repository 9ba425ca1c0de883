/*
 * Every result reaches native code through sendToPlatform with the callbackId given at
 * construction. A success sends only the decoded body text, dropping the status and headers. A
 * failure is first normalized through ErrorCodeParser, then sent with a status code, or dropped if
 * it turns out to be a cancellation. A failed library load is only logged here, so it first shows
 * up as an UnsatisfiedLinkError when sendToPlatform is called.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;

import unnamed.ApiErrorCode;
import unnamed.ResponseDecoder;
import unnamed.ErrorCodeParser;
import unnamed.ResponseCallback;
import unnamed.ResponseHeader;

/**
 * This forwards results to native code through SakashoSystem.post. getToken returns the call's
 * token (its cancel handle).
 */
public class PlatformDelegate implements ResponseCallback {
    static {
        try {
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError ignored) {
            SakashoSystem.log();
        }
    }

    private static final String platformLogTag = "PlatformDelegate";

    private int callbackId;
    /**
     * getToken returns this unchanged.
     */
    private int token;

    public PlatformDelegate(int callbackId, int token) {
        this.callbackId = callbackId;
        this.token = token;
    }

    @Override
    public final void onResponse(int responseCode, ResponseHeader[] headers, final byte[] body) {
        SakashoSystem.log();
        SakashoSystem.post(new Runnable() {
            @Override
            public final void run() {
                sendToPlatform(callbackId, ResponseDecoder.decode(body));
            }
        }, true);
    }

    @Override
    public final void onError(final int responseCode, final String errorCode, final byte[] body) {
        SakashoSystem.log();
        new StringBuilder("onError(").append(responseCode).append(", ").append(errorCode).append(", ").append(ResponseDecoder.decode(body)).append(") called");

        SakashoSystem.post(new Runnable() {
            @Override
            public final void run() {

                // These are copied into locals because the captured parameters are final and the
                // mapping below may replace them.
                int platformStatusCode = responseCode;
                String platformErrorCode = errorCode;
                byte[] platformRawBody = body;

                // If the error code and body resolve to a known ApiErrorCode, its HTTP status and
                // name replace the raw values and the body is emptied, so native code sees only
                // the canonical error.
                ApiErrorCode apiErrorCode = ErrorCodeParser.mapErrorCode(ErrorCodeParser.resolveErrorCode(platformErrorCode, platformRawBody));
                if (apiErrorCode != null) {
                    platformStatusCode = apiErrorCode.httpStatus;
                    platformErrorCode = apiErrorCode.name;
                    platformRawBody = ResponseDecoder.EMPTY_BODY;
                }

                // This check runs after mapping, so a cancellation is caught whether it came as a
                // raw status or was mapped from an error code, and native code is never called for
                // it.
                if (platformStatusCode == ApiErrorCode.API_CALL_CANCELLED.httpStatus) {
                    SakashoSystem.log();
                    return;
                }

                // The response string is built from the final status, code and body, with null as
                // the third argument.
                sendToPlatform(callbackId, platformStatusCode, ErrorCodeParser.buildErrorResponseFromBody(platformStatusCode, platformErrorCode, null, platformRawBody));
            }
        }, true);
    }

    private static native void sendToPlatform(int callbackId, String response);
    private static native void sendToPlatform(int callbackId, int responseCode, String response);

    @Override
    public final int getToken() {
        return token;
    }
}
