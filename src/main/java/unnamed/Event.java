/*
 * Holds one analytics event's id, retry count and timestamps, and converts it to and from a
 * JSONObject. The public constructor checks the id and records the creation time. The JSON
 * constructor rebuilds an event through fromJson from the keys that toJson writes, so the two
 * methods must keep the same key names.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event input class.
 */
public class Event implements Serializable {
  private static final long serialVersionUID = 6941192720495724535L;

  // Required fields
  String eventId;

  // Additional fields
  int retryCount = 0;
  /**
   * Stays null unless it is read from JSON, and toJson leaves its key out while it is null.
   */
  Long originalClientTs = null;

  Long createdTs = null; // Created Time timestamp

  protected Event() {
  }

  /**
   * Event input.
   * 
   * @param eventId name of the event. Starts with "_" is reserved by SDK.
   */
  public Event(String eventId) {
    // Rejects null or empty ids first, then ids such as "_start" that begin with an underscore.
    if (TextUtils.isEmpty(eventId)) {
      throw new IllegalArgumentException("eventId has no content.");
    }
    if (eventId.startsWith("_")) {
      throw new IllegalArgumentException("eventId which starts with '_' is reserved by SDK");
    }
    this.eventId = eventId;
    this.createdTs = Long.valueOf(System.currentTimeMillis());
  }

  protected Event(JSONObject json) throws JSONException {
    fromJson(json);
  }

  /**
   * The id and the retry count are required, and a missing one throws JSONException. A missing
   * timestamp is only logged and leaves its field as it was, which is null for an event built from
   * JSON.
   */
  protected void fromJson(JSONObject json) throws JSONException {
    this.eventId = json.getString("mEventId");
    this.retryCount = json.getInt("mRetryCount");
    try {
      this.originalClientTs = Long.valueOf(json.getLong("mOriginalClientTS"));
    } catch (JSONException e) {
      SakashoSystem.debugLog();
    }
    try {
      this.createdTs = Long.valueOf(json.getLong("mCreatedTS"));
    } catch (JSONException e) {
      SakashoSystem.debugLog();
    }
  }

  protected void toJson(JSONObject json) throws JSONException {
    json.put("mEventId", this.eventId);
    json.put("mRetryCount", this.retryCount);
    if (this.originalClientTs != null) {
      json.put("mOriginalClientTS", this.originalClientTs.longValue());
    }
    if (this.createdTs != null) {
      json.put("mCreatedTS", this.createdTs.longValue());
    }
  }
}
