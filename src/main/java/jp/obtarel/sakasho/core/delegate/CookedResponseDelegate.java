/*
 * Runs each server response through the native cookResponse before passing it to the wrapped
 * callback. handleResponse gathers the reqid and signature headers, rejects a response with no
 * X-Sakasho-Reqid, and has native code transform the body and check it unless verification was
 * turned off at construction. An InvalidResponseException becomes a NETWORK_ERROR through
 * ErrorDispatcher. An EmojiResponseException still delivers its cooked body, after a log event
 * carrying the server time and both reqids is sent. handleError cooks only non-empty bodies that
 * do not start with '{', and falls back to an empty body.
 */
package jp.obtarel.sakasho.core.delegate;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.EmojiResponseException;
import jp.obtarel.sakasho.core.network.InvalidResponseException;

import org.json.JSONObject;

import unnamed.ApiErrorCode;
import unnamed.ResponseDecoder;
import unnamed.UrlEncoder;
import unnamed.ErrorDispatcher;
import unnamed.HadoopLogApi;
import unnamed.LogEvent;
import unnamed.MainThreadDelegate;
import unnamed.ResponseCallback;
import unnamed.ResponseHeader;

public class CookedResponseDelegate extends MainThreadDelegate {
    static final String delegateLogTag = "CookedResponseDelegate";
    static {
        try {
            // If loading fails, the error is only logged; the initializeNative call below then
            // throws UnsatisfiedLinkError because it is not linked.
            System.loadLibrary("sakasho");
        } catch (UnsatisfiedLinkError ignored) {
            SakashoSystem.log();
        }
        if (!initializeNative()) {
            // An exception thrown from a static initializer makes the class fail to initialize, so
            // no delegate can be built.
            throw new RuntimeException("initializeNative() failed: " + CookedResponseDelegate.class.getSimpleName());
        }
    }

    /**
     * handleResponse passes the base64-decoded X-Sakasho-Reqid bytes and the raw request reqid and
     * signature header values. handleError passes nulls with shouldVerify false.
     */
    private native byte[] cookResponse(byte[] original,
                                       byte[] responseHeaderReqid,
                                       String base64EncodedRequestReqid, String base64EncodedRequestSignature, boolean shouldVerify)
            throws InvalidResponseException, EmojiResponseException;
    private static native boolean initializeNative();

    /**
     * verificationDisabled stays false here, so responses are verified.
     */
    public CookedResponseDelegate(ResponseCallback mainThreadDelegate) {
        super(mainThreadDelegate);
    }

    private boolean verificationDisabled;
    public CookedResponseDelegate(ResponseCallback mainThreadDelegate, boolean shouldDisableVerification) {
        super(mainThreadDelegate);
        verificationDisabled = shouldDisableVerification;
    }

    @Override
    protected final void handleResponse(final int responseCode,
                                        final ResponseHeader[] headers,
                                        final byte[] body) {
        byte[] originalBody = body;
        String responseReqid = null;
        String requestReqid = null;
        String requestSignature = null;

        try {
            // If a header name appears more than once, the last value wins.
            for (ResponseHeader header : headers) {
                if ("X-Sakasho-Reqid".equals(header.name)) {
                    responseReqid = header.value;
                }
                if ("X-Sakasho-Request-Reqid".equals(header.name)) {
                    requestReqid = header.value;
                }
                if ("X-Sakasho-Request-Signature".equals(header.name)) {
                    requestSignature = header.value;
                }
            }

            // Only the response reqid is required. The request reqid and signature may still be
            // null and go to native code as null.
            if (responseReqid == null) {
                throw new InvalidResponseException("invalid response. responseHeaderReqid = null.");
            }

            byte[] cookedBody = cookResponse(originalBody,
                                       UrlEncoder.base64Decode(responseReqid),
                                       requestReqid, requestSignature,
                                       !verificationDisabled);

            // dump
            String responseContent = ResponseDecoder.decode(cookedBody);
            SakashoSystem.log();
            new StringBuilder("cooked response body is: ").append(responseContent);
            if (SakashoSystem.isDebugBuild()) {
                // Only debug builds truncate the text, to 512 characters plus a marker.
                if (responseContent.length() > 512) {
                    responseContent = responseContent.substring(0, 512) + "...(snip)";
                }
                SakashoSystem.log();
                new StringBuilder("Cooked response: ").append(responseContent);
            }

            // The headers are forwarded unchanged; only the body is replaced by its cooked form.
            mainThreadDelegate.onResponse(responseCode, headers, cookedBody);
        } catch (InvalidResponseException e) {
            // dump original body
            SakashoSystem.log();
            SakashoSystem.log();
            new StringBuilder("Original response body is: ").append(ResponseDecoder.decode(body));

            // The caller gets NETWORK_ERROR with the exception message in place of the server's
            // response code.
            ErrorDispatcher.respondErrorCode(mainThreadDelegate, ApiErrorCode.NETWORK_ERROR, e.getMessage());

        } catch (EmojiResponseException e) {

            // The exception carries a body that native code has already cooked.
            byte[] cookedBody = e.getCookedResponse();
            try {
                JSONObject originObj = new JSONObject(ResponseDecoder.decode(cookedBody));
                // A missing or non-integer field throws JSONException. The catch below only logs
                // it, so the event is skipped but the body is still delivered.
                int currentDateTime = originObj.getInt("SAKASHO_CURRENT_DATE_TIME");
                JSONObject eventJson = new JSONObject();
                JSONObject jsonData = new JSONObject();
                jsonData.put("sakasho_current_date_time", currentDateTime);
                jsonData.put("request_reqid", requestReqid);
                jsonData.put("response_reqid", responseReqid);
                eventJson.put("eventId", "response_replay_attack");
                eventJson.put("jsonData", jsonData.toString());
                LogEvent logEvent = new LogEvent();
                logEvent.readFromJson(eventJson);
                // This callback only logs its result, so the log send never changes what the
                // wrapped callback receives.
                HadoopLogApi.sendLogEvents(new LogEvent[] {logEvent}, new ResponseCallback() {

                    @Override
                    public final int getToken() {
                        return 0;
                    }

                    @Override
                    public final void onError(int responseCode, String errorCode, byte[] body) {
                        SakashoSystem.log();
                        new StringBuilder("send hadoop log fail responseCode=").append(responseCode).append(", errorCode=").append(errorCode);
                    }

                    @Override
                    public final void onResponse(int responseCode, ResponseHeader[] headers, byte[] body) {
                        SakashoSystem.log();
                    }
                });
            } catch(Exception e2) {
                SakashoSystem.log();
            }
            // The cooked body is delivered whether or not the log event could be sent.
            mainThreadDelegate.onResponse(responseCode, headers, e.getCookedResponse());
        }
    }

    @Override
    protected final void handleError(int responseCode, final String errorCode, final byte[] body) {

        byte[] cookedBody;
        // A null or empty body becomes EMPTY_BODY, so the native code is never called with
        // nothing.
        if (body == null || body.length == 0) {
            cookedBody = ResponseDecoder.EMPTY_BODY;
        } else if (body[0] == '{'){
            cookedBody = body;
        } else {
            byte[] originalBody = body;
            try {
                cookedBody = cookResponse(originalBody, null, null, null, false);
            } catch (InvalidResponseException e) {
                // dump original body
                SakashoSystem.log();
                SakashoSystem.log();
                new StringBuilder("Original response body is: ").append(ResponseDecoder.decode(body));

                cookedBody = ResponseDecoder.EMPTY_BODY;
            } catch (EmojiResponseException e) {
                // Unlike handleResponse, this path discards the exception's cooked body and sends
                // an empty one.
                cookedBody = ResponseDecoder.EMPTY_BODY;
            }
        }

        // dump
        String responseContent = ResponseDecoder.decode(cookedBody);
        SakashoSystem.log();
        new StringBuilder("Cooked response: ").append(responseContent);

        // The original response code and error code always reach the wrapped callback; only the
        // body may be cooked or emptied.
        mainThreadDelegate.onError(responseCode, errorCode, cookedBody);
    }
}
