package unnamed;

/**
 * The delegate interface to listen the network process.
 */
public interface ResponseCallback {
    /**
     * You should implement this method to receive the response from network.
     *
     * @param httpStatusCode normal status code of http
     * @param headers array of response headers
     * @param body response body
     */
    void onResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body);

    /**
     * You should implement this method to receive the error.
     *
     * @param httpStatusCode http status.
     * @param errorCodeString error code string
     * @param body response error body. This will be set of the error detail.
     */
    void onError(int httpStatusCode, String errorCodeString, byte[] body);

    /**
     * The call's token, by which a cancelled call is known.
     * Wrappers pass this call through to the innermost callback.
     */
    int getToken();
}
