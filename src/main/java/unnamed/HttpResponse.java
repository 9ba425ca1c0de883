package unnamed;

/**
 * Holds a single response; its fields are filled only by the constructor.
 */
public final class HttpResponse {

  public HttpResponse(int statusCode2, ResponseHeader aresponseheader[], byte abyte0[]) {
    statusCode = statusCode2;
    headers = aresponseheader;
    body = abyte0;
  }

  int statusCode;
  ResponseHeader headers[];
  byte body[];
}
