/*
 * Validates the arguments of a guild score submission, builds a JSON body that nests the player's
 * saved data as a parsed object, and sends it to the event's guild ranking score path through a
 * SakashoRequest. Each failure before sending is reported on the callback, and the method then
 * returns without making a request. A response that is sent reaches the callback through
 * CookedResponseDelegate.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuildRankingApi {
    public static void submitGuildScore(String eventKey, int score, String myGuildScoreUniqueKey, int myGuildScore, String[] names, String playerSavedData, boolean replace, ResponseCallback responseDelegate) {

        // Argument checks signal failure by throwing IllegalArgumentException, which becomes an
        // ILLEGAL_ARGUMENT error. They run before the saved data is parsed, so a bad argument is
        // reported ahead of bad JSON.
        try {
            ParamValidator.checkStringNotEmpty(eventKey);
            ParamValidator.checkStringArrayNotNull(names);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        StringBuilder sb = new StringBuilder("/v1/straw/guild_ranking");
        // The event key is URL-encoded into the path, giving /v1/straw/guild_ranking/<encoded
        // key>/score.
        sb.append("/" + UrlEncoder.urlEncode(eventKey));
        sb.append("/score");
        JSONObject savedData;
        try {
            // Parsing here makes player_saved_data a nested JSON object rather than a string. The
            // NullPointerException catch covers a null playerSavedData, which is reported as
            // INVALID_JSON_DATA in the same way as malformed text.
            savedData = new JSONObject(playerSavedData);
        } catch (JSONException | NullPointerException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.INVALID_JSON_DATA, null);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("score", score);
            body.put("my_guild_score_unique_key", myGuildScoreUniqueKey);
            body.put("my_guild_score", myGuildScore);
            JSONArray nameArray = new JSONArray();
            // Names are copied in array order, and an empty array yields an empty JSON list.
            for (int i = 0; i < names.length; i++) {
                nameArray.put(names[i]);
            }
            body.put("names", nameArray);
            body.put("player_saved_data", savedData);
            body.put("replace", replace);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(responseDelegate, "Can't make JSON.");
            return;
        }
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.httpMethod = 1;
        sakashoRequest.requestBody = new CookedRequestBody(body.toString());
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }
}
