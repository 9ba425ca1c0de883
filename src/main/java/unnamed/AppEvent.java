/*
 * Turns an app event into the JSON body of a request and saves or restores its own state as JSON.
 * buildRequestJson reads the app id, device id, version and carrier from AdSdk.initialize(context)
 * and adds device, locale, timezone and event fields. It rejects a missing app id or device id
 * before building anything. toJson and fromJson first run the superclass handling, then write or
 * read this class's fields under keys with an "m" prefix. Subclasses override isPcSource to choose
 * src_type.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEvent extends Event {
    private static final long serialVersionUID = 450257055731126264L;
	String userId = "";
    /**
     * A random UUID for each new event; toJson and fromJson carry it, so a restored event sends
     * the same req_id.
     */
    private String requestId;
	String launchUrl = "";

	HashMap<String, String> payload;

    /**
     * Leaves payload and requestId null; toJson skips null fields, and fromJson later fills them.
     */
    protected AppEvent() { }


    public AppEvent(String eventId) {
        super(eventId);
        payload = new HashMap<>();
        requestId = UUID.randomUUID().toString();
    }

    protected AppEvent(JSONObject json)  throws JSONException {
        fromJson(json);
    }

	/**
	 * inheritTstamp, when given, replaces the current time as client_ts, so several requests can
	 * share one client timestamp.
	 */
	final JSONObject buildRequestJson(Context context, Long inheritTstamp) throws JSONException {
        String tmpAppId = AdSdk.initialize(context).appId;
        String tmpDuid = AdSdk.initialize(context).deviceId;
		if (tmpAppId == null || tmpAppId.trim().length() == 0) {
			throw new IllegalArgumentException("AppId must no be null.");
		}

        if (tmpDuid == null || tmpDuid.trim().length() == 0) {
			throw new IllegalArgumentException("Duid must not be null.");
		}

        // A null session id becomes "", so the "idfa" key is still written; org.json's put with a
        // null value would drop the key.
        String tmpIdfa = SessionState.getSessionId();
		if (tmpIdfa == null) {
			tmpIdfa = "";
		}

		JSONObject json = new JSONObject();
		json.put("app_ver", "" + AdSdk.initialize(context).appVersionCode);
		json.put("app_id", AdSdk.initialize(context).appId);

		json.put("duid", AdSdk.initialize(context).deviceId);
		json.put("uiid", AdSdk.initialize(context).deviceId);
		json.put("idfa", tmpIdfa);
		json.put("bundle_id", context.getPackageName());

		json.put("sdk_type", Constants.platformClientType);
		json.put("sdk_ver", Constants.sdkVersion);
		json.put("carrier", AdSdk.initialize(context).carrierName);
		json.put("event_id", eventId);
		// "1" means this is not the first launch and "0" means it is.
		json.put("launched", !AdEventReporter.isFirstLaunch(context) ? "1" : "0");
		json.put("device", AdSdk.getCpuAbi());
		json.put("model", android.os.Build.MODEL);
		json.put("locale", context.getResources().getConfiguration().locale.toString());
		json.put("tz", TimeZone.getDefault().getID());
		json.put("os", "A");
		json.put("os_ver", AdSdk.getOsVersion());
		json.put("src_type", isPcSource() ? "PC" : "GC");
        json.put("uid", userId != null ? userId : "");
        json.put("req_id", requestId);
		json.put("payload", toJsonObject(payload));
		// For example, the locale en_US becomes "en-us".
		json.put("accept_lang", context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.ENGLISH).replace("_", "-"));
		json.put("client_ts", (inheritTstamp != null) ? inheritTstamp.longValue() : System.currentTimeMillis());
		// If createdTs is null, the build time is used as created_ts.
		json.put("created_ts", (createdTs != null) ? createdTs.longValue() : System.currentTimeMillis());
		json.put("launch_url", launchUrl);

		return json;
	}

	private static JSONObject toJsonObject(Map<String, String> map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> e : map.entrySet()) {
			json.put(e.getKey(), e.getValue());
		}
		return json;
	}

    @Override
    protected final void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);

        // Missing keys give empty strings, except requestId, which stays null.
        userId = json.optString("mUserId", "");
        requestId = json.optString("mRequestId", null);
        launchUrl = json.optString("mLaunchUrl", "");
        // Builds a new map, so entries from before fromJson are dropped.
        payload = new HashMap<>();
        JSONObject tmpPayload = json.optJSONObject("mPayload");
        if (tmpPayload != null) {
            for (Iterator<String> iter = tmpPayload.keys(); iter.hasNext();) {
                String key = iter.next();
                String value = tmpPayload.getString(key);
                payload.put(key, value);
            }
        }
    }

    @Override
    protected final void toJson(JSONObject json) throws JSONException {
        super.toJson(json);

        if (userId != null) {
            json.put("mUserId", userId);
        }

        if (requestId != null) {
            json.put("mRequestId", requestId);
        }

        if (launchUrl != null) {
            json.put("mLaunchUrl", launchUrl);
        }

        if (payload != null) {
            JSONObject tmpPayload = new JSONObject();
            for (String key : payload.keySet()) {
                tmpPayload.put(key, payload.get(key));
            }
            json.put("mPayload", tmpPayload);
        }
    }

    /**
     * Returning false gives src_type "GC".
     */
    protected boolean isPcSource() {
        return false;
    }
}
