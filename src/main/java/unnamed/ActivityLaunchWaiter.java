/*
 * Runs on its own thread and checks every 100 ms, for up to 5 seconds, whether the flow's
 * purchasingActivity has been set. It then calls finish(true) on the flow, or on timeout it posts
 * an INTERNAL_CLIENT_ERROR to the callback and calls finish(false); the thread blocked in the
 * flow's waitUntilFinished sees that outcome.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;

final class ActivityLaunchWaiter implements Runnable {
  final PurchaseFlow flow;
  final ResponseCallback callback;

  ActivityLaunchWaiter(PurchaseFlow flow, ResponseCallback callback) {
    this.flow = flow;
    this.callback = callback;
  }

  @Override
  public void run() {
    // 5秒以上かかった場合は購入用Activityが正常に開始されなかったとみなす

    SakashoSystem.debugLog();
    long startTime = System.currentTimeMillis();

    // For example, if the activity appears after 300 ms, the loop ends after about three sleeps.
    // An interrupt only cuts one sleep short, and the loop goes on checking until the deadline.
    while (flow.purchasingActivity == null && System.currentTimeMillis() - startTime < 5 * 1000) {
      try {
        Thread.sleep(100);

      } catch (InterruptedException e) {
        SakashoSystem.debugLog();
        new StringBuilder("InterruptedException e: ").append(e);
      }
    }

    // タイムアウトが理由でループを抜けた場合
    if (flow.purchasingActivity == null) {
      SakashoSystem.debugLog();
      // The timeout error is passed through SakashoSystem.post before finish(false) releases the
      // waiting thread.
      SakashoSystem.post(new Runnable() {
        @Override
        public void run() {
          ErrorDispatcher.respondErrorCode(
              callback,
              ApiErrorCode.INTERNAL_CLIENT_ERROR,
              "Launching purchase activity timeout"
          );
        }
      });

      flow.finish(false);
      return;
    }

    SakashoSystem.debugLog();
    flow.finish(true);
  }
}
