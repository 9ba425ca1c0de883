/*
 * Posts to basePath plus /subscription_statuses and hands the reply body to the callback with
 * status 200 and no headers; on failure it stops, since the response callback has handled the
 * error.
 */
package unnamed;

public final class SubscriptionStatusTask implements Runnable {

  final SubscriptionStatusRequest owner;
  final String basePath;

  public SubscriptionStatusTask(SubscriptionStatusRequest request, String basePath) {
    owner = request;
    this.basePath = basePath;
  }

  @Override
  public final void run() {
    String path = (new StringBuilder()).append(basePath).append("/subscription_statuses").toString();
    if (!SubscriptionStatusRequest.sendRequest(owner, path, owner.callback))
    {
      return;
    }
    owner.callback.onResponse(200, new ResponseHeader[0], owner.response.body);
  }
}
