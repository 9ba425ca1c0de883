package unnamed;

/**
 * One request handed to HttpUrlTask: who receives the answer, the headers that were sent (given to
 * onFailure when no response came) and the body to write.
 */
public class HttpUrlRequest {
    public HttpResponseCallback handler;
    /**
     * The headers as sent, including defaults, User-Agent and Content-Type; values may be null.
     */
    public ResponseHeader[] headers;
    /**
     * Null when nothing is written, as for GET and DELETE.
     */
    public byte[] body;

    public HttpUrlRequest(HttpResponseCallback handler, ResponseHeader[] headers, byte[] body) {
        this.handler = handler;
        this.headers = headers;
        this.body = body;
    }
}
