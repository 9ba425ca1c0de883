/*
 * Passes a server request's outcome to a PurchaseFlow. On success it stores the raw response. On
 * error it stores the resolved error code and forwards the error to the inner callback if there is
 * one. In both cases it then calls finish, which releases the worker blocked on the flow.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

final class RecoveryResponseCallback implements ResponseCallback {
    final PurchaseFlow flow;
    final ResponseCallback callback;
    RecoveryResponseCallback(PurchaseFlow purchaseFlow, ResponseCallback callback) {
      this.flow = purchaseFlow;
      this.callback = callback;
    }

    @Override
    public void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
      flow.purchaseResponse = new HttpResponse(statusCode, headers, body);
      flow.finish(true);
    }

    @Override
    public void onError(int statusCode, String sakashoErrorCode, byte[] body) {
      SakashoSystem.debugLog();
      new StringBuilder("Sakasho request onError. errorCode: ").append(sakashoErrorCode).append(", this: ").append(this);
      flow.errorCode = ErrorCodeParser.resolveErrorCode(sakashoErrorCode, body);

      if (callback != null) {
       callback.onError(statusCode, sakashoErrorCode, body);
      }

      flow.finish(false);
    }

    @Override
    public int getToken() {
      // With no inner callback, the token is 0.
      if (callback != null) {
        return callback.getToken();
      }

      return 0;
    }
  }
