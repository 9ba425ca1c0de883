/*
 * Holds one player's id and the counter master names to read for that player, filled from a JSON
 * object. playerId is required, so a missing or non-integer value throws JSONException. A missing
 * names array leaves playerCounterMasterNames null; otherwise each element is read with getString.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TargetCounter {
    public int playerId;

    public String[] playerCounterMasterNames;

    public final void readFromJson(JSONObject json) throws JSONException {
        this.playerId = json.getInt("playerId");
        JSONArray jsonArray = json.optJSONArray("playerCounterMasterNames");
        this.playerCounterMasterNames = jsonArray != null ? new String[jsonArray.length()] : null;
        if (this.playerCounterMasterNames != null) {
            for (int i = 0; i < this.playerCounterMasterNames.length; i++) {
                this.playerCounterMasterNames[i] = jsonArray.getString(i);
            }
        }
    }
}
