/*
 * Ends the wait in SubscriptionStatusRequest.sendRequest. A reply is stored on the owner before
 * finish(true); an error is forwarded to the callback when one is set, and finish(false) runs
 * either way so the waiting thread resumes. getToken returns 0 when there is no callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

final class SubscriptionStatusResponseCallback implements ResponseCallback {

  final SubscriptionStatusRequest owner;
  final ResponseCallback callback;

  SubscriptionStatusResponseCallback(SubscriptionStatusRequest request, ResponseCallback responseCallback) {
    owner = request;
    callback = responseCallback;
  }

  @Override
  public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
    owner.response = new HttpResponse(statusCode, headers, body);
    owner.finish(true);
  }

  @Override
  public final void onError(int statusCode, String errorCode, byte[] body) {
    SakashoSystem.debugLog();
    new StringBuilder("Sakasho request onError. errorCode: ").append(errorCode).append(", this: ").append(this);
    if (callback != null)
    {
      callback.onError(statusCode, errorCode, body);
    }
    owner.finish(false);
  }

  @Override
  public final int getToken()
  {
    if (callback != null)
    {
      return callback.getToken();
    } else
    {
      return 0;
    }
  }
}
