package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Receives the transport's answer to one request. A call cancelled by its token ends as
 * API_CALL_CANCELLED, which never reaches the platform. A response gets the request's reqid (base64
 * of its decimal text) and signature appended as X-Sakasho-Request-Reqid and
 * X-Sakasho-Request-Signature, which CookedResponseDelegate verifies it against.
 */
public class RequestCallback implements HttpResponseCallback {
    private static final String TAG = "RequestCallback";

    private ResponseCallback callback;
    private int reqid;
    private String signature;

    public RequestCallback(ResponseCallback callback, int reqid, String signature) {
        this.callback = callback;
        this.reqid = reqid;
        this.signature = signature;
    }

    @Override
    public void onResponse(int responseCode, ResponseHeader[] headers, byte[] responseBody) {
        // Cancellation is checked before anything else, so a cancelled call ends as
        // API_CALL_CANCELLED even when the server answered.
        if (SakashoSystem.isApiCallCancelled(callback.getToken())) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.API_CALL_CANCELLED, "API call cancelled");
            return;
        }

        // A null header array becomes an empty list, so the two headers added below are always
        // present.
        List<ResponseHeader> headerList = new ArrayList<ResponseHeader>();
        if (headers != null) {
            headerList.addAll(Arrays.asList(headers));
        }
        // Example: reqid 42 is sent as the base64 of the UTF-8 bytes of the text "42".
        headerList.add(new ResponseHeader("X-Sakasho-Request-Reqid",
                UrlEncoder.base64Encode(ResponseDecoder.encode(String.valueOf(reqid)))));
        headerList.add(new ResponseHeader("X-Sakasho-Request-Signature", signature));

        callback.onResponse(responseCode, headerList.toArray(new ResponseHeader[0]), responseBody);
    }

    /**
     * Without an HTTP status (no connection, timeout) the call fails as NETWORK_ERROR; otherwise the
     * server's status and body go on, and the error code is read from the body later.
     */
    @Override
    public void onFailure(int responseCode, ResponseHeader[] headers, byte[] responseBody, Throwable e) {
        if (SakashoSystem.isApiCallCancelled(callback.getToken())) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.API_CALL_CANCELLED, "API call cancelled");
            return;
        }

        if (responseCode <= 0) {
            // e may be null; then the error message is null too.
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.NETWORK_ERROR, e == null ? null : e.toString());
            return;
        }

        callback.onError(responseCode, null, responseBody);
    }
}
