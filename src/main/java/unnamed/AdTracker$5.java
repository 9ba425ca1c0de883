package unnamed;

import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Told when the resend of queued events has finished; only logs the results.
 */
public final class AdTracker$5 implements AdEventReporter.ResendListener {
  final AdTracker tracker;

  public AdTracker$5(final AdTracker t) {
    tracker = t;
  }

  @Override
  public void onResendComplete(List<AdEventReporter.ResendResult> results) {
    String msg = "Resent queued events: " + results.size();
    SakashoSystem.debugLog();
  }
}
