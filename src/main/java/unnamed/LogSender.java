/*
 * Sends log entries in two network steps: it first fetches the log settings, then, inside a
 * wrapping callback, filters the entries by verbosity and uploads what remains. The settings
 * response is consumed by that wrapper, so the caller's callback sees only the upload response, an
 * error code, or an empty-body success when every entry was filtered out. Entries go either as one
 * batch or, without batching, only the first sendable entry is sent.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogSender {
    private static final String TAG = LogSender.class.getSimpleName();
    
    private LogSender() {
    }

    /**
     * logEntries must pass the non-empty check and hold at most ten entries; those two checks run
     * before any request, while the per-entry checks wait for the settings response.
     */
    public static void sendLogs(LogEntry[] logEntries, final boolean shouldSendAsBatch, final ResponseCallback callback) {
        try {
            ParamValidator.checkObjectArrayNotEmpty(logEntries);
        } catch (IllegalArgumentException e4) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        if (logEntries.length > 10) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.EXCEEDED_MAX_LOGS, null);
            return;
        }

        // onError and getToken pass straight to the caller's callback, so a failed settings
        // request reaches the caller unchanged.
        final ResponseCallback actualCallback = new ResponseCallback() {
            @Override
            public final void onResponse(int status, ResponseHeader[] headers, byte[] contents) {
                int labelVerbosity;
                String contentsStr;

                contentsStr = ResponseDecoder.decode(contents);
                SakashoSystem.isLogEnabled();

                new StringBuilder("onSuccess: ").append(contentsStr);

                try {
                    // The settings must hold an integer verbosity and a verbosity_map from label
                    // to integer; a missing key or a non-integer value throws JSONException,
                    // reported below with the raw response text.
                    JSONObject jsonContents = new JSONObject(contentsStr);
                    int playerVerbosity = jsonContents.getInt("verbosity");
                    JSONObject jsonVerbosityMap = jsonContents.getJSONObject("verbosity_map");

                    List<LogEntry> sendableLogEntries = new ArrayList<LogEntry>();
                    for (LogEntry logEntry : logEntries) {
                        String label = logEntry.label;
                        String jsonData = logEntry.jsonData;

                        // The first entry with a label or jsonData that fails the check aborts the
                        // whole call, so none of the entries is sent.
                        try {
                            ParamValidator.checkStringNotEmpty(label);
                            ParamValidator.checkStringNotEmpty(jsonData);
                        } catch (IllegalArgumentException e) {
                            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
                            return;
                        }

                        // A label absent from the map is an error, not a skip.
                        if (!jsonVerbosityMap.has(label)) {
                            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.LABEL_NOT_FOUND, null);
                            return;
                        }

                        labelVerbosity = jsonVerbosityMap.getInt(label);
                        // A label verbosity of 100 is always sent; otherwise an entry is sent only
                        // if the player's verbosity is at least the label's. Example: a player
                        // verbosity of 3 skips a label of 5 but sends labels of 3 or 100.
                        if (labelVerbosity != 100 && playerVerbosity < labelVerbosity) {
                            SakashoSystem.isLogEnabled();

                            new StringBuilder("Log skipped, player verbosity:").append(playerVerbosity)
                                    .append(", labelverbosity:").append(labelVerbosity);
                        } else {
                            sendableLogEntries.add(logEntry);
                        }
                    }

                    int sendableLogEntryCount = sendableLogEntries.size();
                    if (sendableLogEntryCount > 0) {
                        if (shouldSendAsBatch) {
                            JSONArray postLogsJsonArray = new JSONArray();

                            for (LogEntry sendableLogEntry : sendableLogEntries) {
                                // Each entry's encoded jsonData may be at most 65536 long; one
                                // larger entry fails the whole batch.
                                if (ResponseDecoder.encode(sendableLogEntry.jsonData).length > 65536) {
                                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.EXCEEDED_MAX_JSON_DATA_SIZE, null);
                                    return;
                                }
                                try {
                                    JSONObject logJsonObject = new JSONObject();
                                    // jsonData must be JSON object text; anything else reports
                                    // LOG_JSON_PARSE_ERROR and sends nothing, even for entries
                                    // already added to the array.
                                    JSONObject logJsonData = new JSONObject(sendableLogEntry.jsonData);

                                    logJsonObject.put("label", sendableLogEntry.label);
                                    logJsonObject.put("json_data", logJsonData);

                                    postLogsJsonArray.put(logJsonObject);
                                } catch (JSONException e) {
                                    ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.LOG_JSON_PARSE_ERROR, null);
                                    return;
                                }
                            }

                            JSONObject postLogsJsonObject = new JSONObject();
                            try {
                                postLogsJsonObject.put("logs", postLogsJsonArray);
                            } catch (JSONException e) {
                                ErrorDispatcher.respondError(callback, e.getMessage());
                                return;
                            }

                            SakashoRequest sakashoRequest = new SakashoRequest();
                            sakashoRequest.apiPath = "/v1/log/multi";
                            sakashoRequest.httpMethod = 1;
                            sakashoRequest.requestBody = new CookedRequestBody(postLogsJsonObject.toString());
                            sakashoRequest.send(new CookedResponseDelegate(callback));
                        } else {
                            // Without batching only index 0 of the sendable list is used; later
                            // sendable entries are not sent and no error is reported for them.
                            LogEntry logEntry = sendableLogEntries.get(0);
                            JSONObject postLogJsonData;
                            try {
                                postLogJsonData = new JSONObject(logEntry.jsonData);
                            } catch (JSONException e) {
                                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.LOG_JSON_PARSE_ERROR, null);
                                return;
                            }

                            JSONObject postLogJsonObject = new JSONObject();

                            try {
                                postLogJsonObject.put("label", logEntry.label);
                                postLogJsonObject.put("json_data", postLogJsonData);
                            } catch (JSONException e) {
                                ErrorDispatcher.respondError(callback, "System error");
                                return;
                            }

                            SakashoRequest sakashoRequest = new SakashoRequest();
                            sakashoRequest.apiPath = "/v1/log";
                            sakashoRequest.httpMethod = 1;
                            sakashoRequest.requestBody = new CookedRequestBody(postLogJsonObject.toString());
                            sakashoRequest.send(new CookedResponseDelegate(callback));
                        }
                    } else {
                        // Every entry was filtered out: the caller gets onResponse with the
                        // settings status and headers but ResponseDecoder.EMPTY_BODY, and no
                        // upload is made.
                        callback.onResponse(status, headers, ResponseDecoder.EMPTY_BODY);
                        return;
                    }
                } catch (JSONException e) {
                    ErrorDispatcher.respondError(callback, "Can't parse response JSON or Label value not integer: " + contentsStr);
                    return;
                }
            }

            @Override
            public final void onError(int statusCode, String errorBody, byte[] body) {
                callback.onError(statusCode, errorBody, body);
            }

            @Override
            public final int getToken() {
                return callback.getToken();
            }
        };

        // The settings request asks for caching under the key "log", and its response goes to the
        // wrapper rather than to the caller.
        String apiPath = "/v1/log/settings";

        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath = apiPath;
        sRequest.useCache = true;
        sRequest.cacheKey = "log";
        sRequest.send(new CookedResponseDelegate(actualCallback, true));
    }

}
