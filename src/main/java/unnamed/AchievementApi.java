package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access to Achievement/repeated Achievement
 */
public class AchievementApi {
    private static final String TAG = AchievementApi.class.getSimpleName();

    private AchievementApi() {
        super();
    }

    /**
     * This method gets repeated achievements belonging to a player.
     *
     * @param keys keys represents array of repeated achievement master's keys
     * @param delegate the callback object
     */
    public static void getRepeatedAchievements(String[] keys, final ResponseCallback delegate) {
        // An empty or missing key array is reported to the delegate as ILLEGAL_ARGUMENT and no
        // request is sent.
        try {
            ParamValidator.checkStringArrayNotEmpty(keys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // Each key is URL-encoded before joining, so a comma inside a key cannot be mistaken for
        // the separator; keys {"a","b"} give the path /v1/repeated_achievements/a,b.
        String joinedKeys = UrlEncoder.joinUrlEncoded(keys, ",");

        StringBuilder sb = new StringBuilder();
        sb.append("/v1/repeated_achievements/");
        sb.append(joinedKeys);
        String apiPath = sb.toString();

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * This method posts repeated achievements to a player.
     *
     * @param keys keys represents array of repeated achievement master's keys
     * @param delegate the callback object
     */
    public static void postRepeatedAchievements(String[] keys, final ResponseCallback delegate) {
        // Validation runs before the JSON body is built, so an empty array never reaches the
        // server.
        try {
            ParamValidator.checkStringArrayNotEmpty(keys);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            JSONArray ary = new JSONArray();
            // Keys are sent in the JSON body in caller order; duplicates are kept as given.
            for (int i = 0; i < keys.length; ++i) ary.put(keys[i]);
            json.put("keys", ary);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(delegate, "Can't make JSON.");
            return;
        }
        String reqBody = json.toString();

        String apiPath = "/v1/repeated_achievements";

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        // Method code 1 is used for this body-carrying request, unlike the code-less GET above.
        req.httpMethod = 1;
        req.requestBody = new CookedRequestBody(reqBody);
        req.send(new CookedResponseDelegate(delegate));
    }

    /**
     * This method updates achievements belonging to a player.
     * /v2/player/:player_ids/achievements
     *
     * @param keys keys represents array of achievement keys
     * @param playerIds array of player ids
     * @param jsonData represents player_saved_data
     * @param asReceived sent as as_received
     * @param replace true for request method 2, false for request method 4
     * @param delegate the callback object
     */
    public static void updatePlayerAchievements(String[] keys,String[] playerIds,String jsonData, boolean asReceived, boolean replace, final ResponseCallback delegate)
    {
        // All four checks share one catch path, so a malformed jsonData is reported as
        // ILLEGAL_ARGUMENT just like an empty array.
        JSONObject playerSavedData;
        try {
            ParamValidator.checkStringArrayNotEmpty(keys);
            ParamValidator.checkStringArrayNotEmpty(playerIds);
            ParamValidator.checkStringNotEmpty(jsonData);
            // jsonData must parse as a JSON object; it is embedded as an object, not as a string,
            // under player_saved_data.
            playerSavedData = new JSONObject(jsonData);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        } catch (JSONException e) {
            ErrorDispatcher.respondErrorCode(delegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Several player ids are joined into one path segment, e.g. {"1","2"} gives
        // /v2/player/1,2/achievements.
        sb.append("/v2/player/").append(UrlEncoder.joinUrlEncoded(playerIds, ",")).append('/');
        sb.append("achievements");
        String apiPath = sb.toString();

        JSONObject json = new JSONObject();
        try {
            JSONArray ary = new JSONArray();
            for (int i = 0; i < keys.length; ++i) ary.put(keys[i]);
            json.put("keys", ary);
            json.put("player_saved_data", playerSavedData);
            json.put("as_received", asReceived);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(delegate, "Can't make JSON.");
            return;
        }
        String reqBody = json.toString();

        // replace only selects the method code, 2 or 4; the path and body are the same
        // either way.
        int httpMethod;
        if (replace) {
            httpMethod = 2;
        } else {
            httpMethod = 4;
        }

        SakashoRequest req = new SakashoRequest();
        req.apiPath = apiPath;
        req.httpMethod = httpMethod;
        req.requestBody = new CookedRequestBody(reqBody);
        req.send(new CookedResponseDelegate(delegate));
    }
}
