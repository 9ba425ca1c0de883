/*
 * Runs when session initialization completes: it builds a launch event, decorates it with the
 * tracker's user id, payload and launch URL, and sends it through the tracker's reporter. On
 * success, the returned tracking URL and the session id are passed to AdManager.sendConversion by
 * reflection. The session id is read before the send, so the conversion uses the session that was
 * current when the callback ran. A failed launch or a failed reflective call is only logged.
 */
package unnamed;

import java.lang.reflect.Method;

import jp.obtarel.sakasho.core.SakashoSystem;

/**
 * Does launch reporting and forwards the tracking url to the ad manager as a conversion.
 */
public final class LaunchConversionCallback implements SessionState.InitCallback {
  final AdTracker tracker;

  public LaunchConversionCallback(final AdTracker tracker){
    this.tracker = tracker;
  }

  @Override
  public void onComplete() {
    //the session id is passed along with the conversion
    final String sessionId = SessionState.getSessionId();

    final LaunchEvent launch = new LaunchEvent();
    AdTracker.decorate(tracker, launch);

                tracker.eventReporter.sendLaunchEvent(launch, new AdEventReporter.LaunchListener() {
                  @Override
                  public void onSuccess(boolean isLaunchBrowser, String trackingUrl) {
                    try{
                      Object adManager = tracker.createAdManager();
                      if(adManager != null) {
                        Class<?> AdManagerClass = Class.forName("jp.appAdForce.android.AdManager");
                        Method sendConversionMethod = AdManagerClass.getMethod("sendConversion", String.class, String.class);
                        // A null session id is passed as "", so sendConversion always receives two
                        // strings.
                        sendConversionMethod.invoke(adManager, trackingUrl,sessionId!=null?sessionId:"");
                      }

                    }catch (Exception e){
                     SakashoSystem.debugLog();
                    }
                  }

                  @Override
                  public void onFailure(SdkError sdkError) {
                    SakashoSystem.debugLog();
                  }
                });
              }
}
