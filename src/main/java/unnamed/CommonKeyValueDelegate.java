package unnamed;

import java.util.Iterator;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wrapper of ResponseCallback
 * Updates common key values in response if X-Sakasho-Cached-Response header is included
 */
public class CommonKeyValueDelegate implements ResponseCallback {
    private static final String TAG = CommonKeyValueDelegate.class.getSimpleName();
    private ResponseCallback next;

    /**
     * The constructor
     *
     * @param delegate Next ResponseCallback.
     */
    public CommonKeyValueDelegate(ResponseCallback delegate) {
        super();
        next = delegate;
    }

    /**
     * Call next.onResponse as is if X-Sakasho-Cached-Response header is not included.
     * Update common key values and call next.onResponse otherwise.
     *
     * @param httpStatusCode status code.
     * @param headers HTTP Header.
     * @param body Response body.
     */
    @Override
    public final void onResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body) {
        
        boolean needsUpdate = false;
        // Headers must not be null; a single header with this exact, case-sensitive name is
        // enough.
        for (ResponseHeader header : headers) {
            if ("X-Sakasho-Cached-Response".equals(header.name)) {
                needsUpdate = true;
                break;
            }
        }

        if (!needsUpdate) {
            
            SakashoSystem.isDebug();
            next.onResponse(httpStatusCode, headers, body);
            return;
        }

        
        SakashoSystem.isDebug();

        // the merged result is delivered with the cached response's status and headers
        final int savedStatusCode = httpStatusCode;
        final ResponseHeader[] savedHeaders = headers;
        final byte[] savedBody = body;
        ResponseCallback updateDelegate = new ResponseCallback() {
            @Override
            public final void onResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body) {
                try {
                    // Both bodies must be JSON objects; a parse failure on either is reported as
                    // INTERNAL_SERVER_ERROR.
                    JSONObject before = new JSONObject(ResponseDecoder.decode(savedBody));
                    
                    SakashoSystem.isDebug();

                    JSONObject add = new JSONObject(ResponseDecoder.decode(body));
                    Iterator<String> iter = add.keys();
                    // Keys from common_response overwrite same-named keys in the cached body, e.g.
                    // {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}.
                    while(iter.hasNext()){
                        String key = iter.next();
                        before.put(key, add.get(key));
                    }
                    String after = before.toString();
                    
                    SakashoSystem.isDebug();

                    next.onResponse(savedStatusCode, savedHeaders, ResponseDecoder.encode(after));
                } catch (JSONException e) {
                    ErrorDispatcher.respondErrorCode(next, ApiErrorCode.INTERNAL_SERVER_ERROR, "Can't parse response JSON");
                }
            }

            @Override
            public final void onError(int httpStatusCode, String errorCodeString, byte[] body) {
                // If the follow-up request fails, its error reaches next and the cached body is
                // dropped.
                next.onError(httpStatusCode, errorCodeString, body);
            }

            @Override
            public final int getToken() {
                return next.getToken();
            }
        };

        SakashoRequest req = new SakashoRequest();
        req.apiPath = "/v1/common_response.json";
        req.send(new CookedResponseDelegate(updateDelegate));
    }

    /**
     * Call next.onError
     *
     * @param httpStatusCode status code
     * @param errorCodeString error code string
     * @param body error detail
     */
    @Override
    public final void onError(int httpStatusCode, String errorCodeString, byte[] body) {
        
        next.onError(httpStatusCode, errorCodeString, body);
    }

    @Override
    public final int getToken() {
        return next.getToken();
    }
}
