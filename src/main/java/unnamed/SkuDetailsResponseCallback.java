/*
 * Ends the blocking wait in SkuDetailsRequest.sendRequest: a reply is stored on the owner as an
 * HttpResponse before finish(true), while errors and getToken go to the static helpers on
 * SkuDetailsRequest. Replies are not forwarded here; the task decides what the callback receives.
 */
package unnamed;

final class SkuDetailsResponseCallback implements ResponseCallback {

  final SkuDetailsRequest owner;
  final ResponseCallback callback;

  SkuDetailsResponseCallback(SkuDetailsRequest skuDetailsRequest, ResponseCallback responseCallback) {
    owner = skuDetailsRequest;
    callback = responseCallback;
  }

  @Override
  public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
    owner.response = new HttpResponse(statusCode, headers, body);
    owner.finish(true);
  }

  @Override
  public final void onError(int statusCode, String errorCode, byte[] body) {
    SkuDetailsRequest.onRequestError(owner, callback, statusCode, errorCode, body);
  }

  @Override
  public final int getToken() {
    return SkuDetailsRequest.getCallbackStatusCode(owner, callback);
  }
}
