package unnamed;

import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Told when the resend of queued events has finished; only logs the results.
 */
public final class ResendLogListener implements AdEventReporter.ResendListener {
  final AdTracker tracker;

  public ResendLogListener(final AdTracker tracker) {
    this.tracker = tracker;
  }

  /**
   * The results are not read, so a failed or empty resend is handled the same as a full one.
   */
  @Override
  public void onResendComplete(List<AdEventReporter.ResendResult> results) {
    SakashoSystem.debugLog();
  }
}
