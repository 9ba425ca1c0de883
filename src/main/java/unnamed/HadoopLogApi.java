/*
 * Validates an array of log events and posts them, together with SakashoSystem device data, as one
 * JSON body to a multi-log endpoint. All checks run before the request is built: more than ten
 * events, an event id that is null, empty or starts with '_', or jsonData that does not parse as a
 * JSON object each report their own ApiErrorCode and stop with nothing sent. Accepted events are
 * written as {event_id, json_data} objects in input order.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HadoopLogApi {
    private static final String TAG = HadoopLogApi.class.getSimpleName();
    
    /**
     * Only static use; no instances.
     */
    private HadoopLogApi() {
    }

    public static void sendLogEvents(LogEvent[] logEvents, ResponseCallback callback) {
        // Null is treated as empty, so zero events still produce a request with an empty logs
        // array.
        if (logEvents == null) {
            logEvents = new LogEvent[0];
        }

        JSONArray jsonLogs = new JSONArray();

        // The count cap runs before the per-event checks, so eleven events fail even if every one
        // of them is valid.
        if (logEvents.length > 10) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.EXCEEDED_MAX_LOGS, null);
            return;
        }

        for (LogEvent logEvent : logEvents) {
            String eventId = logEvent.eventId;
            String jsonData = logEvent.jsonData;
            
            if ((eventId == null) || (eventId.length() == 0) || eventId.startsWith("_")) {
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INVALID_EVENT_ID, null);
                return;
            } else {
                boolean invalid = true;
                
                if (jsonData != null) {
                    try {
                        // Parsed only as a test; the result is dropped and the text is parsed
                        // again when the entry is built.
                        new JSONObject(jsonData);
                        
                        invalid = false;
                    }
                    catch (JSONException e) {
                    }
                }
                
                if (invalid) {
                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INVALID_JSON_DATA, null);
                    return;
                } else {
                    try {
                        JSONObject jsonLog = new JSONObject();
                        JSONObject jsonObject = new JSONObject(logEvent.jsonData);
                        
                        jsonLog.put("event_id", logEvent.eventId);
                        jsonLog.put("json_data", jsonObject);
                        
                        jsonLogs.put(jsonLog);
                    }
                    catch (JSONException e) {
                    }
                }
            }
        }

        JSONObject postData = new JSONObject();
        JSONObject deviceData = SakashoSystem.getDeviceData();

        try {
            postData.put("logs", jsonLogs);
            postData.put("device_data", deviceData);
        } catch (JSONException e2) {
            ErrorDispatcher.respondError(callback, e2.getMessage());
            return;
        }

        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath = "/v1/hadoop_log/multi";
        sRequest.httpMethod = 1;
        sRequest.requestBody = new CookedRequestBody(postData.toString());
        sRequest.send(new CookedResponseDelegate(callback, true));
    }
}
