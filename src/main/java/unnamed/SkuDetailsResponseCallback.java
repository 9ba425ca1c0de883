package unnamed;

/**
 * Bridges the network callback to the blocked request: saves the response, or passes errors to the
 * outer callback.
 */
final class SkuDetailsResponseCallback implements ResponseCallback {

  final SkuDetailsRequest owner;
  final ResponseCallback callback;

  SkuDetailsResponseCallback(SkuDetailsRequest skuDetailsRequest, ResponseCallback responseCallback) {
    owner = skuDetailsRequest;
    callback = responseCallback;
  }

  @Override
  public final void onResponse(int i, ResponseHeader aresponseheader[], byte abyte0[]) {
    // The response must be stored before finish, because the woken thread reads it at once.
    owner.response = new HttpResponse(i, aresponseheader, abyte0);
    owner.finish(true);
  }

  @Override
  public final void onError2(int i, String s, byte abyte0[]) {
    SkuDetailsRequest.onRequestError(owner, callback, i, s, abyte0);
  }

  @Override
  public final int getStatusCode() {
    return SkuDetailsRequest.getCallbackStatusCode(owner, callback);
  }
}
