package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.HttpRequest;
import jp.obtarel.sakasho.core.ad.network.MobageHttpClient;
import jp.obtarel.sakasho.core.ad.network.MobageJsonHttpResponseHandler;
import jp.obtarel.sakasho.core.ad.network.util.JsonEntity;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SdkError.ErrorType;

/**
 * AdEventReporter is used to handle network communication for the Event system.
 */
public final class AdEventReporter {

  /*
   * Stores the number of events that will be kept on disk for resending.
   */
  private static int maxResendEvents = 100;

  /*
   * The context is only held weakly to prevent memory leaks.
   */
  private WeakReference<Context> contextRef;

  public AdEventReporter(Context context) {
    contextRef = new WeakReference<Context>(context);
  }

  private static final String RESEND_EVENTS_FILE = "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue";
  private static final String RESEND_EVENTS_FILE_V6 = "jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue";
  private static final String RESEND_EVENTS_KEY = "RESEND_EVENTS_KEY";
  private static final String RESEND_EVENTS_QUEUE_ARRAY = "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events";

  /**
   * Determines the number of non-launch events that are currently saved.
   * @return Number of events saved.
   */
  private static synchronized int countResendEvents(Context context) {
    int count = 0;
    SharedPreferences sp = context.getSharedPreferences(AdEventReporter.RESEND_EVENTS_FILE_V6, Context.MODE_PRIVATE);

    String raw = sp.getString(AdEventReporter.RESEND_EVENTS_QUEUE_ARRAY, "[]");
    try {
      JSONArray eventsJson = new JSONArray(raw);
      count = eventsJson.length();
    } catch(JSONException je) {
      je.printStackTrace();
    }

    return count;
  }

  private static final String SENT_LAUNCH_EVENTS_FILE = "jp.obtarel.sakasho.core.ad.AdEventReporter.sentLaunchEvents";
  private static final String SENT_LAUNCH_EVENTS_FIRST_LAUNCH = "isFirstLaunch";

  //all kinds of events should be queued to be re-sent later eg. network timeouts
  //LaunchEvents cannot be re-sent
  private static synchronized void enqueueEvent(Context context, Event ev) {
    if (context == null || ev == null) {
      SakashoSystem.debugLog();
      return;
    }

    JSONObject eventEntry = null;
    try {
      JSONObject nextEventJson = new JSONObject();
      ev.toJson(nextEventJson);

      //create a storage format for this event entry
      JSONObject wrappedEventJson = new JSONObject();
      wrappedEventJson.put("event", nextEventJson);
      // The "type" tag is what resendQueuedEvents switches on; CUSTOM entries are resent as
      // analytics events.
      if (ev instanceof CustomEvent) {
        //treat as CustomEvent
        wrappedEventJson.put("type", "CUSTOM");
        eventEntry = wrappedEventJson;
      } else if (ev instanceof ResumeRequest) {
        //treat as ResumeRequest
        wrappedEventJson.put("type", "RESUME");
        eventEntry = wrappedEventJson;
      } else if (ev instanceof LaunchEvent) {
        //Events of this type cannot be queued as a resendable event
        SakashoSystem.debugLog();
      } else if (ev instanceof AppEvent) {
        //treat as AppEvent
        wrappedEventJson.put("type", "ANALYTICS");
        eventEntry = wrappedEventJson;
      } else {
        SakashoSystem.debugLog();
      }
    } catch (JSONException je) {
      SakashoSystem.debugLog();
    }

    if (eventEntry == null) {
      return;
    }

    // This is a read-modify-write of the whole queue. It relies on the synchronized modifier, which
    // trimResendQueue and resendQueuedEvents share, so no concurrent change is overwritten.
    SharedPreferences sp = context.getSharedPreferences(AdEventReporter.RESEND_EVENTS_FILE_V6, Context.MODE_PRIVATE);
    String raw = sp.getString(AdEventReporter.RESEND_EVENTS_QUEUE_ARRAY, "[]");
    try {
      JSONArray eventsJson = new JSONArray(raw);
      //add this event to the queue for later resending
      eventsJson.put(eventEntry);

      SharedPreferences.Editor editor = sp.edit();
      editor.putString(AdEventReporter.RESEND_EVENTS_QUEUE_ARRAY, eventsJson.toString());

      if(editor.commit()) {
        SakashoSystem.debugLog();
      } else {
        SakashoSystem.debugLog();
      }

    } catch (JSONException je) {
      SakashoSystem.debugLog();
    }
  }

  /**
   * Enqueues an event to be re-attempted at a later time
   */
  public static void enqueueUnsentEvent(Context context, Event e) {
    if (context == null || e == null) {
      // Invalid state
      SakashoSystem.debugLog();
      return;
    }

    // Disallow unsendable event resends
    if (e instanceof LaunchEvent) {
      SakashoSystem.debugLog();
      return;
    }

    //save the current state to disk
    enqueueEvent(context, e);
    trimResendQueue(context);
  }

  /**
   * Trims the queue to a specified number of events in the queue.
   * This keeps the most recent events in the queue and drops the oldest ones.
   */
  private static synchronized void trimResendQueue(Context context) {
    if (context == null) {
      return;
    }
    // The queue is rewritten only when it holds more than maxResendEvents entries. With 101
    // entries, the oldest one is dropped and 100 are kept.
    if (AdEventReporter.countResendEvents(context) <= maxResendEvents) {
      return;
    }

    //get the set of events
    SharedPreferences sp = context.getSharedPreferences(AdEventReporter.RESEND_EVENTS_FILE_V6, Context.MODE_PRIVATE);
    String raw = sp.getString(AdEventReporter.RESEND_EVENTS_QUEUE_ARRAY, "[]");

    JSONArray eventsJson = null;
    try {
      eventsJson = new JSONArray(raw);
    } catch (JSONException e) {
      SakashoSystem.debugLog();
    }

    //make sure it's sorted by time (taken from the end below -- we want newest first)
    List<JSONObject> sortedEvents = new ArrayList<JSONObject>();
    if (eventsJson != null) {
      for (int i=0; i<eventsJson.length(); i++) {
        try {
          sortedEvents.add(eventsJson.getJSONObject(i));
        } catch (JSONException e) {
          SakashoSystem.debugLog();
        }
      }

      //sorted in chronological order
      Collections.sort(sortedEvents, new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject left, JSONObject right) {
          int result = 0;
          try {
            JSONObject leftObj = left.getJSONObject("event");
            JSONObject rightObj = right.getJSONObject("event");
            Event leftEvent = new Event(leftObj);
            Event rightEvent = new Event(rightObj);
            result = leftEvent.originalClientTs.compareTo(rightEvent.originalClientTs);
          } catch (JSONException e) {
            SakashoSystem.debugLog();
          }

          return result;
        }
      });
    }

    SharedPreferences.Editor editor = sp.edit();

    //start from the end -- these items are newest
    if (sortedEvents.size() > 0) {
      // This walks backwards from the newest entry, so the saved array is newest first, not in
      // chronological order.
      int nextRemoval = sortedEvents.size() - 1;
      JSONArray trimmedArray = new JSONArray();
      // The loop assumes more than maxResendEvents entries were parsed. countResendEvents
      // guarantees this only when every stored element is a JSON object.
      for (int i=0; i<maxResendEvents; i++, nextRemoval--) {
        trimmedArray.put(sortedEvents.get(nextRemoval));
      }
      editor.putString(AdEventReporter.RESEND_EVENTS_QUEUE_ARRAY, trimmedArray.toString());

      if (!editor.commit()) {
        SakashoSystem.debugLog();
        return;
      }
      SakashoSystem.debugLog();
    } else {
      //the list is empty
      editor.putString(AdEventReporter.RESEND_EVENTS_QUEUE_ARRAY, "[]");
      if (editor.commit()) {
        SakashoSystem.debugLog();
      } else {
        SakashoSystem.debugLog();
      }
    }
  }

  /**
   * The default is true until a launch response has been handled successfully, which writes false
   * in LaunchResponseHandler.
   */
  static boolean isFirstLaunch(Context context) {
    SharedPreferences sp = context.getSharedPreferences(AdEventReporter.SENT_LAUNCH_EVENTS_FILE, Context.MODE_PRIVATE);
    return sp.getBoolean(AdEventReporter.SENT_LAUNCH_EVENTS_FIRST_LAUNCH, true);  //default true
  }

  /**
   * Throws ConfigException or JSONException before any request is sent. Callers turn these into
   * INTERNAL_ERROR and INVALID_REQUEST.
   */
  private void sendFireInstall(boolean firstLaunch, JSONObject analyticsBody, MobageJsonHttpResponseHandler handler)
      throws ConfigException, JSONException {

    String appId = AdSdk.initialize(contextRef.get()).appId;
    String duid = AdSdk.initialize(contextRef.get()).deviceId;

    MobageHttpClient sakashoClient = HttpClientFactory.createClient(contextRef.get(), true);
    JSONObject params = new JSONObject();
    params.put("appId", appId);
    params.put("duid", duid);
    params.put("deviceType", "androidNative");
    params.put("isFirstLaunch", firstLaunch);
    params.put("analytics", analyticsBody);
    sakashoClient.sendJsonRpcRequest("app.fireInstall", params, handler);
  }


  /**
   * Sends the launch event.
   * The listener is provided so that callbacks can be actioned with the result.
   * A result may not come immediately on this call.
   */
  public final void sendLaunchEvent (final LaunchEvent event, final LaunchListener listener) {
    // The SDK is checked once before the session starts and again in the callback, because the
    // weakly held context may be gone by the time onComplete runs.
    if (AdSdk.initialize(contextRef.get()) == null) {
      // The SDK is not available.
      listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR));
      return;
    }
    SessionState.start(new SessionState.InitCallback() {
      @Override
      public void onComplete() {
        if (AdSdk.initialize(contextRef.get()) == null) {
          // The SDK is not available.
          listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR));
          return;
        }
        final boolean isFirstLaunch = isFirstLaunch(contextRef.get());
        try {
          sendFireInstall(
              isFirstLaunch,
              event.buildRequestJson(contextRef.get(), null),
              new LaunchResponseHandler(contextRef.get(), listener));
        } catch (JSONException e) {
          listener.onFailure(new SdkError(ErrorType.INVALID_REQUEST, e));
        } catch (ConfigException e) {
          listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR, e));
        }
      }
    });
  }

  /**
   * Sends a resume event to the server.
   * All the results come back through the listener.
   */
  public final void sendResumeEvent (final ResumeRequest event, final ResumeListener listener) {
    if (AdSdk.initialize(contextRef.get()) == null) {
      // The SDK is not available.
      listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR));
      return;
    }
    SessionState.start(new SessionState.InitCallback() {
      @Override
      public void onComplete() {
        if (AdSdk.initialize(contextRef.get()) == null) {
          // The SDK is not available.
          listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR));
          return;
        }
        try {
          // The timestamp is set once and kept on the event, so a resent RESUME reports the time
          // it first happened rather than the time of the resend.
          if (event.originalClientTs == null) {
            event.originalClientTs = System.currentTimeMillis();
          }
          sendFireInstall(
              false,
              event.buildRequestJson(contextRef.get(), event.originalClientTs),
              new ResumeResponseHandler(listener));
        } catch (JSONException e) {
          listener.onFailure(new SdkError(ErrorType.INVALID_REQUEST, e));
        } catch (ConfigException e) {
          listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR, e));
        }
      }
    });
  }

  public final void sendAnalyticsEvent (final AppEvent event, final ResumeListener listener) {

    // ResumeRequest is routed first, because the class check below rejects every subclass of
    // AppEvent.
    if (event instanceof ResumeRequest) {
      //Handle this as a resume request:
      sendResumeEvent((ResumeRequest)event, listener);
      return;
    }

    // isAssignableFrom in this direction passes only for AppEvent itself or a supertype of it. Any
    // subclass, such as LaunchEvent, throws here.
    if (! event.getClass().isAssignableFrom(AppEvent.class)) {
      throw new IllegalArgumentException("please call proper method: " + event.getClass().getCanonicalName());
    }

    if (AdSdk.initialize(contextRef.get()) == null) {
      // The SDK is not available.
      listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR));
      return;
    }

    SessionState.start(new SessionState.InitCallback() {
      @Override
      public void onComplete() {
        if (AdSdk.initialize(contextRef.get()) == null) {
          // The SDK is not available.
          listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR));
          return;
        }

        //ensure the original client timestamp is set correctly
        if (event.originalClientTs == null) {
          event.originalClientTs = System.currentTimeMillis();
        }

        //send an AppEvent analytics message
        SakashoHttpClient client = new SakashoHttpClient();
        // The base URL is the configured host with a trailing slash added before the request is
        // built.
        String baseUrl = AdSdk.initialize(contextRef.get()).hostConfigurator.getEventApiUrl() + '/';
        client.setBaseURL(baseUrl);

        try {
          JSONObject requestJson = event.buildRequestJson(contextRef.get(), event.originalClientTs);
          SakashoHttpClient.ResultCallback callback = new SakashoHttpClient.ResultCallback() {
            @Override
            public void onSuccess() {
              listener.onSuccess();
            }

            @Override
            public void onError(SakashoError error) {
              listener.onFailure(new SdkError(error));
            }

            @Override
            public void onFailure(Throwable error) {
              // An HttpResponseException becomes SERVER_ERROR and every other throwable becomes
              // NETWORK_ERROR. Only NETWORK_ERROR makes a resend requeue the event.
              if (error instanceof HttpResponseException) {
                HttpResponseException hre = (HttpResponseException)error;
                SdkError sre = new SdkError(ErrorType.SERVER_ERROR, hre.getStatusCode(), hre.getMessage());
                listener.onFailure(sre);
              } else {
                listener.onFailure(new SdkError(ErrorType.NETWORK_ERROR, error));
              }
            }
          };
          try {
            HttpRequest request = new HttpRequest();
            request.setBody(new JsonEntity(requestJson.toString()));
            request.setMethod("POST");
            //send the event to the server
            client.sendRequest(request, new ResultResponseHandler(client, callback));
          } catch (UnsupportedEncodingException e) {
            callback.onError(new SakashoError(ErrorCode.BAD_REQUEST, (byte) 0));
          }
        } catch (JSONException e) {
          listener.onFailure(new SdkError(ErrorType.INVALID_REQUEST, e));
        }

      }
    });

  }


  /**
   * Resend all the currently saved queued events.
   * This is run asynchronously in the background so the listener can
   * be called with all the most updated parameters when complete.
   */
  public static synchronized void resendQueuedEvents(final Context context, final ResendListener listener) {
    final List<ResendResult> resendResults = new ArrayList<ResendResult>();

    // An empty result list is reported synchronously on the caller's thread here, while every
    // later exit posts to the main looper.
    if (context == null || countResendEvents(context) <= 0 || !HttpClientFactory.isNetworkAvailable(context)) {
      if (listener != null) {
        listener.onResendComplete(resendResults);
      }
      return;
    }

    //clear the old queue
    SharedPreferences spOld = context.getSharedPreferences(RESEND_EVENTS_FILE, Context.MODE_PRIVATE);
    SharedPreferences.Editor editorOld = spOld.edit();
    editorOld.remove(RESEND_EVENTS_KEY);
    editorOld.commit();

    SharedPreferences spNew = context.getSharedPreferences(RESEND_EVENTS_FILE_V6, Context.MODE_PRIVATE);
    SharedPreferences.Editor editorNew = spNew.edit();
    String raw = spNew.getString(RESEND_EVENTS_QUEUE_ARRAY, "[]");
    JSONArray eventsJson = null;
    try {
      eventsJson = new JSONArray(raw);
    } catch (JSONException je) {
      SakashoSystem.debugLog();
    }

    //clear the pending list BEFORE attempting to resend the events.
    editorNew.putString(RESEND_EVENTS_QUEUE_ARRAY, "[]");
    // If the cleared queue cannot be saved, nothing is sent and the listener is never called, so
    // the old entries stay in place for a later attempt.
    if (!editorNew.commit()) {
      SakashoSystem.debugLog();
      return;
    }

    if (eventsJson == null || eventsJson.length() <= 0) {
      //no events to send
      if (listener != null) {
        new Handler(context.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            listener.onResendComplete(resendResults);
          }
        });
      }
      return;
    }

    final JSONArray pendingEvents = eventsJson;

    new AsyncTask<Void, Void, Void>() {
      private Void resendEvents() {
        //do the process in another thread
        AdEventReporter reporter = new AdEventReporter(context);

        //used to wait for all the items to resolve
        CountDownLatch latch = new CountDownLatch(pendingEvents.length());

        // Prepare the list for resending
        for (int i=0; i<pendingEvents.length(); i++) {
          JSONObject eventEnvelope = null;
          try {
            eventEnvelope = pendingEvents.getJSONObject(i);
            String type = eventEnvelope.optString("type", null);
            JSONObject eventJson = eventEnvelope.optJSONObject("event");

            // An entry without a type or an event object is dropped for good, because the stored
            // queue has already been cleared.
            if (type == null || eventJson == null) {
              //invalid entry format, can't ever use this again
              SakashoSystem.debugLog();
              latch.countDown();
              continue;
            }

            try {
              if (type.equals("RESUME")) {
                //treat as a ResumeRequest
                ResumeRequest resume = new ResumeRequest(eventJson);
                reporter.sendResumeEvent(resume, new ResendCallback(resume, context, latch, resendResults));
              } else if (type.equals("ANALYTICS") || type.equals("CUSTOM")) {
                //treat as an analytics event
                AppEvent appEvent = new AppEvent(eventJson);
                reporter.sendAnalyticsEvent(appEvent, new ResendCallback(appEvent, context, latch, resendResults));
              } else {
                // unknown type
                SakashoSystem.debugLog();
                latch.countDown();
              }
            } catch (JSONException e) {
              SakashoSystem.debugLog();
              latch.countDown();
            }
          } catch (JSONException e) {
            SakashoSystem.debugLog();
            latch.countDown();
          }
        }

        //wait for the latch to finish
        try {
          // The wait happens on the AsyncTask thread, so the listener fires only after every send
          // has reported back, or after an interrupt.
          latch.await();
        } catch (InterruptedException e) {
          SakashoSystem.debugLog();
        }

        //send the data back to the calling thread
        if (listener != null) {
          Handler handler = new Handler(context.getMainLooper());
          handler.post(new Runnable() {
            @Override
            public void run() {
              listener.onResendComplete(resendResults);
            }
          });
        }

        return null;
      }

      @Override
      protected Void doInBackground(Void... params) {
        return this.resendEvents();
      }

    }.execute();

  }

  /**
   * Base task class for resending events
   */
  static class ResendTaskBase {
    protected Event event = null;
    protected Context context = null;
    protected CountDownLatch latch = null;
    protected List<ResendResult> results = null;

    public ResendTaskBase(Event event, Context context, CountDownLatch latch, List<ResendResult> results) {
      // The results list is shared by all callbacks of one resend run and is added to from
      // whatever thread delivers each response.
      this.event = event;
      this.context = context;
      this.latch = latch;
      this.results = results;
    }

    public final void recordSuccess() {
      ResendResult result = new ResendResult(null, event.eventId, event);
      results.add(result);
      latch.countDown();
    }

    public final void recordFailure(SdkError error) {
      // Network failures are requeued instead of being reported, so the caller's results list
      // contains only successes and non-network failures.
      if (error.errorType == ErrorType.NETWORK_ERROR) {
        //requeue the item
        enqueueEvent(context, event);
      } else {
        //scrap the current event
        ResendResult result = new ResendResult(error, event.eventId, event);
        results.add(result);
      }
      // The countdown comes after the result is added, so the waiting thread sees every entry once
      // await returns.
      latch.countDown();
    }
  }

  /**
   * Resend handler, used for both resume and analytics events.
   */
  static final class ResendCallback extends ResendTaskBase implements ResumeListener {
    public ResendCallback(Event event, Context context, CountDownLatch latch, List<ResendResult> results) {
      super(event, context, latch, results);
    }

    @Override
    public void onSuccess() {
      recordSuccess();
    }

    @Override
    public void onFailure(SdkError sdkError) {
      recordFailure(sdkError);
    }

  }

  /**
   * Data strucure for storing information about resent events
   */
  public static final class ResendResult {

    SdkError error;
    Event event;
    private String eventId;

    protected ResendResult(SdkError error, String eventId, Event event) {
      this.error = error;
      this.eventId = eventId;
      this.event = event;
    }

  }

  public static interface ResendListener {
    void onResendComplete(List<ResendResult> results);
  }

  /*
   * Listens for launch events that come back.
   */
  static final class LaunchResponseHandler extends MobageJsonHttpResponseHandler {

    protected LaunchListener listener;
    protected Context context;

    public LaunchResponseHandler(Context context, LaunchListener listener) {
      this.context = context;
      this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject response) {
      SakashoSystem.debugLog();

      try {
        // If either trackingUrl or isLaunchBrowser is missing, the response is treated as a
        // failure and the first-launch flag stays true.
        String trackingURL = response.getString("trackingUrl");
        boolean isLaunchBrowser = response.getBoolean("isLaunchBrowser");
        // Remember that the launch has been reported.
        final SharedPreferences sp = context.getSharedPreferences(AdEventReporter.SENT_LAUNCH_EVENTS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SENT_LAUNCH_EVENTS_FIRST_LAUNCH, false);

        // A failed commit is only logged, and the listener still gets success, so the next launch
        // may report isFirstLaunch again.
        if (!editor.commit()) {
          SakashoSystem.debugLog();
        }

        listener.onSuccess(isLaunchBrowser,trackingURL);
      } catch (JSONException e) {
        SakashoSystem.debugLog();
        listener.onFailure(new SdkError(ErrorType.INTERNAL_ERROR, e));
      }

    }

    @Override
    public void onFailure(Throwable e, String responseBody) {
      SakashoSystem.debugLog();
      if (e instanceof HttpResponseException) {
        HttpResponseException hre = (HttpResponseException)e;
        listener.onFailure(new SdkError(ErrorType.SERVER_ERROR, hre.getStatusCode(), hre.getMessage()));
      } else {
        listener.onFailure(new SdkError(ErrorType.NETWORK_ERROR, e));
      }
    }

    @Override
    public void onError(SakashoError error, JSONObject response) {

      // Not success response

      SakashoSystem.debugLog();
      listener.onFailure(new SdkError(error));
    }

  }

  /**
    * Callback for handling resume events.
   */
  static final class ResumeResponseHandler extends MobageJsonHttpResponseHandler {

    protected ResumeListener listener;

    public ResumeResponseHandler(ResumeListener listener) {
      this.listener = listener;
    }

    @Override
    public void onSuccess(JSONObject response) {
      SakashoSystem.debugLog();
      listener.onSuccess();
    }

    @Override
    public void onFailure(Throwable e, String responseBody) {
      if (e instanceof HttpResponseException) {
        HttpResponseException hre = (HttpResponseException)e;
        listener.onFailure(new SdkError(ErrorType.SERVER_ERROR, hre.getStatusCode(), hre.getMessage()));
      } else {
        listener.onFailure(new SdkError(ErrorType.NETWORK_ERROR, e));
      }
    }

    @Override
    public void onError(SakashoError error, JSONObject response) {
      SakashoSystem.debugLog();
      listener.onFailure(new SdkError(error));
    }

  }

  /**
   * Listener for the actionable results of a Launch Event.
   */
  public static interface LaunchListener {
    public void onSuccess(boolean isLaunchBrowser, String trackingURL);

    public void onFailure(SdkError error);
  }

  /**
   * Listener for the actionable results of a Resume Event.
   */
  public static interface ResumeListener {

    public void onSuccess();

    public void onFailure(SdkError error);
  }
}
