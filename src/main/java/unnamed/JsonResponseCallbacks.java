/*
 * Holds the JsonCallback interface, which receives a parsed JSONObject and may throw
 * JSONException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseCallbacks {

    public interface JsonCallback {
        void onResult(JSONObject json) throws JSONException;
    }

    private JsonResponseCallbacks() {
    }
}
