/*
 * Reports launch, resume and named analytics events through an AdEventReporter, first decorating
 * each event with the user identifier, a copy of the payload and, for launch and resume events
 * only, the class-wide launch URL. Failed resume and analytics sends are stored with
 * AdEventReporter.enqueueUnsentEvent, and resendQueuedEvents later replays that stored queue.
 * Reengagement and the AdManager instance are reached by reflection, so any missing class or
 * failed call is only logged. setPayload and decorateEvent share the instance lock, so an event
 * never sees a payload that is being replaced.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;

public final class AdTracker {
  /**
   * Shared by every tracker and never null, because setLaunchUrl turns null into "".
   */
  private static String launchUrl = "";
  Context context=null;
  AdEventReporter eventReporter = null;
  private String identifier = null;
  private Map<String,String> payload = null;

  // lets other classes of this package decorate events
  static void decorate(AdTracker tracker, AppEvent event) {
    tracker.decorateEvent(event);
  }

  public AdTracker(Context context,String userId){
    this.context=context;
    eventReporter = new AdEventReporter(this.context);
    // A null user id becomes "", so decorateEvent always has an identifier to set as event.userId.
    if (userId!=null)identifier=userId;else identifier="";
  }

  /**
   * Every entry is checked before anything is stored, so a map with a null key or value throws and
   * the previous payload stays in place. The stored map is a new HashMap copy, so later changes to
   * the caller's map do not reach events.
   */
  public final synchronized void setPayload(final HashMap<String, String> payload) throws NullPointerException {
    boolean hasNull = false;
    for (String key : payload.keySet()) {
      if (key == null || payload.get(key) == null) {
        hasNull = true;
        break;
      }
    }
    if (hasNull) {
      throw new NullPointerException("Payload cannot contain null!");
    }

    this.payload = payload;
    this.payload = new HashMap<String, String>();
    this.payload.putAll(payload);
  }
  
  /**
   * Opens the tracking URL in a view intent only when the server sets isLaunchBrowser, the caller
   * passes true and the URL is non-null. Launch failures are only logged, since enqueueUnsentEvent
   * refuses LaunchEvent.
   */
  public void trackLaunch(final boolean browser){
    LaunchEvent launch = new LaunchEvent();
    decorateEvent(launch);
    eventReporter.sendLaunchEvent(launch, new AdEventReporter.LaunchListener() {
      @Override
      public void onSuccess(boolean isLaunchBrowser, String trackingUrl) {
        if (isLaunchBrowser && browser && trackingUrl != null) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(trackingUrl));
          context.startActivity(intent);
        }else{
         SakashoSystem.debugLog();
        }
      }

      @Override
      public void onFailure(SdkError sdkError) {
        SakashoSystem.debugLog();
      }
    });

    
    
  }

  //sends resume
  public final void trackResume(){

    ResumeRequest resume = new ResumeRequest();
    decorateEvent(resume);
    eventReporter.sendResumeEvent(resume,new AdEventReporter.ResumeListener() {
      @Override
      public void onFailure(SdkError sdkError) {
        SakashoSystem.debugLog();
        // Any failure requeues the event, and enqueueUnsentEvent then trims the stored queue to
        // its maximum size.
        AdEventReporter.enqueueUnsentEvent(context, resume);
      }
      @Override
      public void onSuccess() {
        SakashoSystem.debugLog();
      }
    });  
  }
  
  public final void trackEvent(final String eventName) throws IllegalArgumentException{
    final AppEvent event = new AppEvent(eventName);
    decorateEvent(event);

    eventReporter.sendAnalyticsEvent(event, new AdEventReporter.ResumeListener(){
      @Override
      public void onSuccess(){
        SakashoSystem.debugLog();
      }

      @Override
      public void onFailure(SdkError sdkError){
        SakashoSystem.debugLog();
        AdEventReporter.enqueueUnsentEvent(context, event);
      }
    });
  }

  /**
   * If any payload entry fails to copy, the event's whole payload is cleared, so an event never
   * carries only part of the payload.
   */
  private synchronized void decorateEvent(AppEvent event) {
    if (event != null) {
      if (identifier != null) {
        event.userId = identifier;
      }

      if (payload != null) {
        try {
          for (String key : payload.keySet()) {
            final String value = payload.get(key);
            if (key == null) {
              throw new NullPointerException("key is null");
            }
            if (value == null) {
              throw new NullPointerException("value is null");
            }

            event.payload.put(key, value);
          }
        } catch (Exception e) {
          event.payload.clear();
          SakashoSystem.debugLog();
        }
      }
      if (event instanceof LaunchEvent || event instanceof ResumeRequest) {

        String launchUrl = getLaunchUrl();

        if (launchUrl != null) {
          event.launchUrl = launchUrl;
        } else {
          event.launchUrl = "";
        }
      }
     }
  }


  /**
   * Calls sendReengagementConversion(Intent) on a new AdManager and does nothing when
   * createAdManager returns null.
   */
  public void trackReengagement(Intent data) {
   try {
      Object adManager = createAdManager();
      if(adManager != null) {
        Class<?> AdManagerClass = Class.forName("jp.appAdForce.android.AdManager");
        Method sendAppOpenMethod = AdManagerClass.getMethod("sendReengagementConversion", Intent.class);
        sendAppOpenMethod.invoke(adManager, data);
      }
    } catch (Exception e) {
      SakashoSystem.debugLog();
    }
  }

  /**
   * Returns null when the class or its Context constructor cannot be found or fails, so callers
   * must check for null.
   */
  public Object createAdManager(){
    Object adManager = null;
    try {

      Class<?> AdManagerClass = Class.forName("jp.appAdForce.android.AdManager");
      Constructor<?> c = AdManagerClass.getConstructor(Context.class);
      adManager = c.newInstance(context);
    } catch (Exception e) {
      SakashoSystem.debugLog();
    }
    return adManager;
  }

  public static synchronized void setLaunchUrl(String url) {

    if(url != null) {
      launchUrl = url;
    }else{
      launchUrl="";
    }
    SakashoSystem.debugLog();
  }

  private static synchronized String getLaunchUrl() {
    return launchUrl;
  }

  /**
   * The ResendLogListener for this tracker receives the list of resend results once every stored
   * event has been resolved.
   */
  public final void resendQueuedEvents(){
    AdEventReporter.resendQueuedEvents(context, new ResendLogListener(this));
  }


}
