/*
 * Holds one event id and its raw JSON text, read from the eventId and jsonData keys with null as
 * the fallback.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEvent {
    public String eventId;

    public String jsonData;

    public final void readFromJson(JSONObject json) throws JSONException {
        this.eventId = JsonFieldReader.optStringOr(json, "eventId", null);
        this.jsonData = JsonFieldReader.optStringOr(json, "jsonData", null);
    }
}
