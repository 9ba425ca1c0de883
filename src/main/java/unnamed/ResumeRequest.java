/*
 * An AppEvent with event id "_RESUME", built fresh (passing "dummy" to the superclass) or from
 * JSON through fromJson; isPcSource always returns true.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResumeRequest extends AppEvent {
    private static final long serialVersionUID = -7598592146399004741L;

    public ResumeRequest() {
        super("dummy");
        this.eventId = "_RESUME";
    }

    protected ResumeRequest(JSONObject json) throws JSONException {
        fromJson(json);
    }

    @Override
    protected final boolean isPcSource() {
        return true;
    }
}
