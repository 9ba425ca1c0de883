/*
 * Static entry points for ad tracking, tied to the current activity from SakashoSystem. getDuid
 * initializes AdSdk and answers its callback with the device UUID wrapped in JSON. Each send
 * method builds a fresh AdTracker for the activity and the current player ID, and applies an
 * optional payload of string values. It then records one kind of event and resends queued events.
 * Without an activity the send methods return at once, and a rejected payload is logged but the
 * event is still sent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告SDK用API
 */
public class SakashoAdApi {

    /**
     * Not instantiable.
     */
    private SakashoAdApi() {
    }

    /**
     * DUID取得.
     */
    public static void getDuid(final ResponseCallback delegate) {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR,
                    "Can't get activity");
            return;
        }

        // initialize returns null after a configuration failure, and the callback then gets an
        // internal client error instead of a device ID.
        AdSdk sdk = AdSdk.initialize(activity.getApplicationContext());
        if (sdk == null) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR,
                    "Can't initialize ad-platform");
            return;
        }

        String duid = sdk.deviceId;
        SakashoSystem.log();
        JSONObject respJson = new JSONObject();
        try {
            respJson.put("duid", duid);
        } catch (JSONException e) {
            SakashoSystem.log();
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.INTERNAL_CLIENT_ERROR,
                    "Can't make json");
            return;
        }

        ResponseHeader[] headers = {};
        // The reply uses status 200 and an empty header array, with the JSON {"duid": ...} passed
        // through ResponseDecoder.encode as the body.
        delegate.onResponse(200, headers, ResponseDecoder.encode(respJson.toString()));
    }

    private static String getUserId() {
        // A player ID of 0 or below gives an empty user ID.
        int playerId = SakashoRequest.getPlayerId();
        if (playerId > 0) {
            return String.valueOf(playerId);
        }
        return "";
    }

    /**
     * @return if payload is set returns true, else returns false
     */
    private static boolean applyPayload(String payloadJson, AdTracker tracker) {
        // empty value is allowed
        if (payloadJson.length() == 0) {
            return true;
        }

        try {
            JSONObject json = new JSONObject(payloadJson);
            // An empty string is accepted, but "{}" counts as failure.
            if (json.length() == 0) {
                SakashoSystem.log();
                return false;
            }
            HashMap<String, String> payload = new HashMap<>();
            for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
                String key = iterator.next();
                // A non-string value such as {"level":3}, or a JSON null, throws here and is
                // caught below, so the whole payload is rejected and nothing is set.
                if (!(json.get(key) instanceof String)) {
                    throw new IllegalArgumentException("value is not String");
                }
                payload.put(key, JsonFieldReader.getNullableString(json, key));
            }
            // The tracker gets the payload only when every value passed the string check.
            tracker.setPayload(payload);
            return true;
        } catch (Exception e) {
            SakashoSystem.log();
        }
        return false;
    }

    /**
     * setLaunchUrl.
     *
     * @param url url
     */
    public static void setLaunchUrl(String url) {
        SakashoSystem.log();
        AdTracker.setLaunchUrl(url);
    }

    /**
     * setLaunchUrlWithFox.
     *
     * @param url url
     */
    public static void setLaunchUrlWithFox(String url) {
        SakashoSystem.log();
        // Makes the same call as setLaunchUrl.
        AdTracker.setLaunchUrl(url);

    }

    /**
     * sendLaunchEvent.
     *
     * @param payloadJson payload json
     */
    public static void sendLaunchEvent(String payloadJson) {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return;
        }

        String userId = getUserId();
        AdTracker adTracker = new AdTracker(activity, userId);
        if (!applyPayload(payloadJson, adTracker)) {
            SakashoSystem.log();
        }

        SakashoSystem.log();

        // This differs from sendLaunchEventWithoutBrowserTracking only in passing true here.
        adTracker.trackLaunch(true);
        adTracker.resendQueuedEvents();
    }

    /**
     * sendLaunchEventWithoutBrowserTracking.
     *
     * @param payloadJson payload json
     */
    public static void sendLaunchEventWithoutBrowserTracking(String payloadJson) {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return;
        }

        String userId = getUserId();
        AdTracker adTracker = new AdTracker(activity, userId);
        if (!applyPayload(payloadJson, adTracker)) {
            SakashoSystem.log();
        }

        SakashoSystem.log();
        adTracker.trackLaunch(false);
        adTracker.resendQueuedEvents();
    }

    /**
     * sendLaunchEventWithFox.
     *
     * @param payloadJson payload json
     */
    public static void sendLaunchEventWithFox(String payloadJson) {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return;
        }

        String userId = getUserId();
        final AdTracker adTracker = new AdTracker(activity, userId);
        if (!applyPayload(payloadJson, adTracker)) {
            SakashoSystem.log();
        }

        SakashoSystem.log();

        // The ad manager is created before the session starts, so LaunchConversionCallback has it
        // ready when it runs.
        adTracker.createAdManager();
        // Sends the launch event; once the server confirms it, the conversion goes to the ad manager.
        SessionState.start(new LaunchConversionCallback(adTracker));
        // SessionState.start calls its callback right away, so the queued events are resent inside
        // this call and again on the next line.
        SessionState.start(new SessionState.InitCallback() {
            @Override
            public void onComplete() {
                adTracker.resendQueuedEvents();
            }
        });
        adTracker.resendQueuedEvents();
    }

    /**
     * sendResumeEvent.
     *
     * @param payloadJson payload json
     */
    public static void sendResumeEvent(String payloadJson) {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return;
        }

        String userId = getUserId();
        AdTracker adTracker = new AdTracker(activity, userId);
        if (!applyPayload(payloadJson, adTracker)) {
            SakashoSystem.log();
        }

        SakashoSystem.log();
        adTracker.trackResume();
        adTracker.resendQueuedEvents();
    }

    /**
     * sendResumeEventWithFox.
     *
     * @param payloadJson payload json
     */
    public static void sendResumeEventWithFox(String payloadJson) {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return;
        }

        String userId = getUserId();
        AdTracker adTracker = new AdTracker(activity, userId);
        if (!applyPayload(payloadJson, adTracker)) {
            SakashoSystem.log();
        }

        SakashoSystem.log();
        Intent launchIntent = activity.getIntent();
        adTracker.trackResume();
        // Resume is recorded first, then the activity's current intent is passed for re-engagement
        // tracking.
        adTracker.trackReengagement(launchIntent);
        adTracker.resendQueuedEvents();
    }

    /**
     * sendAnalyticsEvent.
     *
     * @param eventId     event id
     * @param payloadJson payload json
     */
    public static void sendAnalyticsEvent(String eventId, String payloadJson) {
        Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return;
        }

        String userId = getUserId();
        AdTracker adTracker = new AdTracker(activity, userId);
        if (!applyPayload(payloadJson, adTracker)) {
            SakashoSystem.log();
        }

        SakashoSystem.log();
        try {
            // When the tracker rejects the event ID with IllegalArgumentException, the fallback ID
            // is tried instead. If that is also rejected, the method returns without resending
            // queued events.
            adTracker.trackEvent(eventId);
        } catch (IllegalArgumentException e1) {
            SakashoSystem.log();
            try {
                adTracker.trackEvent("SAKASHO_FALLBACK_EVENT");
            } catch (IllegalArgumentException e2) {
                SakashoSystem.log();
                return;
            }
        }
        adTracker.resendQueuedEvents();
    }
}
