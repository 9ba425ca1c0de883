/*
 * Holds the callback and the reply of one subscription status request. sendRequest blocks until
 * SubscriptionStatusResponseCallback has stored the reply or forwarded the error, then returns
 * whether a reply arrived.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.network.SakashoRequest;

public class SubscriptionStatusRequest extends StateMachineBase {

  ResponseCallback callback;
  /**
   * Set by the response callback before the wait ends; SubscriptionStatusTask reads its body.
   */
  HttpResponse response;

  public SubscriptionStatusRequest(ResponseCallback callback) {
    this.callback = callback;
  }

  // Sends the request and blocks until the response callback finishes the wait.
  static boolean sendRequest(SubscriptionStatusRequest request, String path, ResponseCallback callback) {
    SakashoSystem.debugLog();
    new StringBuilder("START Sakasho request. requestPath: ").append(path).append(", this: ").append(request);
    request.startWaiting();
    SakashoRequest sakashorequest = new SakashoRequest();
    sakashorequest.apiPath = path;
    // Unlike SkuDetailsRequest, this request is a POST.
    sakashorequest.httpMethod = SakashoRequest.HttpMethod.POST;
    sakashorequest.send(new CookedResponseDelegate(new SubscriptionStatusResponseCallback(request, callback)));
    request.waitUntilFinished();
    request.markReady();
    SakashoSystem.debugLog();
    new StringBuilder("END Sakasho request. this: ").append(request);
    // False when the error path ended the wait.
    return request.state.isFinished();
  }
}
