package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Saves the response for the blocked request, or forwards an error and releases the wait.
 */
final class SubscriptionStatusResponseCallback implements ResponseCallback {

  final SubscriptionStatusRequest owner;
  final ResponseCallback callback;

  SubscriptionStatusResponseCallback(SubscriptionStatusRequest subscriptionstatusrequest, ResponseCallback responseCallback) {
    owner = subscriptionstatusrequest;
    callback = responseCallback;
  }

  @Override
  public final void onResponse(int i, ResponseHeader aresponseheader[], byte abyte0[]) {
    owner.response = new HttpResponse(i, aresponseheader, abyte0);
    // The response must be set before finish wakes the waiting thread.
    owner.finish(true);
  }

  @Override
  public final void onError2(int i, String s, byte abyte0[]) {
    SakashoSystem.j();
    new StringBuilder("Sakasho request onError. errorCode: ").append(s).append(", this: ").append(this);
    if (callback != null)
    {
      callback.onError2(i, s, abyte0);
    }
    // Runs after the callback is told, so the waiting thread wakes only once the error has been
    // reported.
    owner.finish(false);
  }

  @Override
  public final int getStatusCode()
  {
    if (callback != null)
    {
      return callback.getStatusCode();
    } else
    {
      return 0;
    }
  }
}
