/*
 * Keeps a reply's status, headers and body for the thread waiting on the request.
 */
package unnamed;

public final class HttpResponse {

  public HttpResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
    this.statusCode = statusCode;
    this.headers = headers;
    this.body = body;
  }

  int statusCode;
  ResponseHeader headers[];
  byte body[];
}
