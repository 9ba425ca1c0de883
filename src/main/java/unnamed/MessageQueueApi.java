/*
 * Builds message-queue requests from ids, player keys and JSON text. The two post methods parse
 * the message (and for players, the save data) into JSON objects, build one body with player_ids,
 * message, an optional label, expired_at and server_delete_flag, and send it. The player variants
 * also put URL-encoded player keys into the path, add dont_delete=true to the query and attach the
 * given cdrfToken. The delete methods put comma-joined queue ids into the path, and each parse or
 * validation failure reports a specific ApiErrorCode and sends nothing.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageQueueApi {
    public static void postMessageQueue(int[] playerIds, String message, Integer label,
            String expiredAt, boolean serverDeleteFlag,
            ResponseCallback callback) {
        // Null means no recipients: an empty player_ids array is sent instead of failing.
        if (playerIds == null) {
            playerIds = new int[0];
        }

        JSONObject jsonPostMessageQueue = new JSONObject();

        JSONArray jsonPlayerIds = new JSONArray();
        
        JSONObject jsonMessage;
        try {
            // message must be JSON object text; otherwise MESSAGE_JSON_PARSE_ERROR is reported and
            // nothing is sent.
            jsonMessage = new JSONObject(message);
        }
        catch (JSONException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.MESSAGE_JSON_PARSE_ERROR, null);
            return;
        }

        try {
            for (int playerId : playerIds) {
                jsonPlayerIds.put(playerId);
            }
            jsonPostMessageQueue.put("player_ids", jsonPlayerIds);
            jsonPostMessageQueue.put("message", jsonMessage);
            // A null label leaves the key out of the body.
            if (label != null) {
                jsonPostMessageQueue.put("label", label.intValue());
            }
            // With org.json, putting a null value removes the key, so a null expiredAt is left out
            // as well.
            jsonPostMessageQueue.put("expired_at", expiredAt);
            jsonPostMessageQueue.put("server_delete_flag", serverDeleteFlag);
        }
        catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());
            return;
        }

        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath = "/v1/message_queues";
        sRequest.httpMethod = 1;
        sRequest.requestBody = new CookedRequestBody(jsonPostMessageQueue.toString());
        sRequest.send(new CookedResponseDelegate(callback));
    }

    public static void postMessageQueueToPlayers(int[] playerIds, String message,
            Integer label, String expiredAt, boolean serverDeleteFlag, String[] playerKeys,
            String postDataJson, String cdrfToken, ResponseCallback callback) {
        if (playerIds == null) {
            playerIds = new int[0];
        }

        // Only playerKeys is required here; null playerIds again becomes an empty array.
        try {
            ParamValidator.checkStringArrayNotEmpty(playerKeys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject jsonPostMessageQueue = new JSONObject();

        
        JSONArray jsonPlayerIdArr = new JSONArray();
        
        JSONObject jsonMessage;
        JSONObject jsonPlayerData;
        // The inner tries give the message and the save data separate error codes, and the outer
        // catch covers only building the body.
        try {
            try {
                jsonMessage = new JSONObject(message);
            } catch (JSONException e2) {
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.MESSAGE_JSON_PARSE_ERROR, null);
                return;
            }
            try {
                jsonPlayerData = new JSONObject(postDataJson);                
            } catch (JSONException e) {
                ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.PLAYER_DATA_JSON_PARSE_ERROR, null);
                return;
            }            
            for (int playerId : playerIds) {
                jsonPlayerIdArr.put(playerId);
            }
            jsonPostMessageQueue.put("player_ids", jsonPlayerIdArr);
            jsonPostMessageQueue.put("message", jsonMessage);
            if (label != null) {
                jsonPostMessageQueue.put("label", label.intValue());
            }
            jsonPostMessageQueue.put("expired_at", expiredAt);
            jsonPostMessageQueue.put("server_delete_flag", serverDeleteFlag);
            // Beyond the fields of postMessageQueue, this body adds the parsed save data under
            // player_save_data.
            jsonPostMessageQueue.put("player_save_data", jsonPlayerData);
        }
        catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "Can't build json object: " + e.getMessage());            
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/player");
        // Each key is URL-encoded and the keys are joined with commas, e.g. keys {a, b} give
        // /v1/player/a,b/message_queues/send?dont_delete=true.
        for (int i = 0; i < playerKeys.length; ++i) {
            if (i == 0) {
                apiPath.append("/");
                apiPath.append(UrlEncoder.urlEncode(playerKeys[i]));
            }
            else {
                apiPath.append(",");
                apiPath.append(UrlEncoder.urlEncode(playerKeys[i]));
            }
        }
        apiPath.append("/message_queues/send");
        apiPath.append("?dont_delete=true");
        
        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath = apiPath.toString();
        // The rest of the setup is applied to the request returned by setCdrfToken, and that
        // returned request is the one sent.
        SakashoRequest tokenRequest = sRequest.setCdrfToken(cdrfToken);
        tokenRequest.httpMethod = 2;
        tokenRequest.requestBody = new CookedRequestBody(jsonPostMessageQueue.toString());
        tokenRequest.send(new CookedResponseDelegate(callback));
    }

    public static void deleteMessageQueues(int[] queueIds, ResponseCallback callback) {
        try {
            ParamValidator.checkIntArrayNotEmpty(queueIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/message_queues");
        // Example: ids {4, 9} give /v1/message_queues/4,9, sent with httpMethod 3 and no body.
        for (int i = 0; i < queueIds.length; ++i) {
            if (i == 0) {
                apiPath.append("/");
                apiPath.append(queueIds[i]);
            } else {
                apiPath.append(",");
                apiPath.append(queueIds[i]);
            }
        }

        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath = apiPath.toString();
        sRequest.httpMethod = 3;
        sRequest.send(new CookedResponseDelegate(callback));
    }

    public static void deleteMessageQueuesAndSave(int[] queueIds, String[] playerKeys,
            String postDataJson, String cdrfToken, ResponseCallback callback) {
        try {
            ParamValidator.checkIntArrayNotEmpty(queueIds);
            // Both lists must pass validation before the save data is parsed.
            ParamValidator.checkStringArrayNotEmpty(playerKeys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject jsonPlayerData;
        try {
            // The save data alone becomes the body; no message is sent here.
            jsonPlayerData = new JSONObject(postDataJson);
        } catch (JSONException e2) {
            ErrorDispatcher
                    .respondErrorCode(callback, ApiErrorCode.PLAYER_DATA_JSON_PARSE_ERROR, null);
            return;
        }

        StringBuilder apiPath = new StringBuilder();
        apiPath.append("/v1/player");
        for (int i = 0; i < playerKeys.length; ++i) {
            if (i == 0) {
                apiPath.append("/");
                apiPath.append(UrlEncoder.urlEncode(playerKeys[i]));
            } else {
                apiPath.append(",");
                apiPath.append(UrlEncoder.urlEncode(playerKeys[i]));
            }
        }
        apiPath.append("/message_queues");
        // Keys come first, then queue ids, e.g. keys {k} and ids {4, 9} give
        // /v1/player/k/message_queues/4,9?dont_delete=true.
        for (int i = 0; i < queueIds.length; ++i) {
            if (i == 0) {
                apiPath.append("/");
                apiPath.append(queueIds[i]);
            } else {
                apiPath.append(",");
                apiPath.append(queueIds[i]);
            }
        }
        apiPath.append("?dont_delete=true");
        
        SakashoRequest sRequest = new SakashoRequest();
        sRequest.apiPath =apiPath.toString();
        SakashoRequest tokenRequest = sRequest.setCdrfToken(cdrfToken);
        tokenRequest.httpMethod = 2;
        // httpMethod 2 with the save data as body, as in the send path, rather than the httpMethod
        // 3 used by deleteMessageQueues.
        tokenRequest.requestBody = new CookedRequestBody(jsonPlayerData.toString());
        tokenRequest.send(new CookedResponseDelegate(callback));
    }
}
