/*
 * Wraps three achievement endpoints as static calls that report failures to the callback rather
 * than throwing. Each validates its arguments first; bad input goes out as
 * ApiErrorCode.ILLEGAL_ARGUMENT through ErrorDispatcher, and the method returns before any request
 * is built. Valid input fills a fresh SakashoRequest with apiPath, a numeric httpMethod and an
 * optional JSON body, then sends it with a CookedResponseDelegate wrapping the same callback.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementsApi {
    private static final String TAG = AchievementsApi.class.getSimpleName();

    /**
     * Private, so the class is used only through its static methods.
     */
    private AchievementsApi() {}

    /**
     * The keys are URL-encoded and comma-joined into the path. No httpMethod is set, so the
     * request keeps SakashoRequest's default method.
     */
    public static void getAchievements(String[] keys, final ResponseCallback responseCallback) {
        try {
            ParamValidator.checkStringArrayNotEmpty(keys);
        } catch (IllegalArgumentException e2) {
            ErrorDispatcher.respondErrorCode(responseCallback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        String achievementKeys = UrlEncoder.joinUrlEncoded(keys, ",");
        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/achievements/" + achievementKeys;
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * achievementKeys, userIds and playerSavedData must all be non-empty, and playerSavedData must
     * parse as a JSON object. Both kinds of failure reach the callback as ILLEGAL_ARGUMENT.
     */
    public static void updatePlayerAchievements(String[] achievementKeys, String[] userIds, String playerSavedData, boolean asReceived, boolean replace, ResponseCallback responseCallback) {
        JSONObject jsonObject;
        try {
            ParamValidator.checkStringArrayNotEmpty(achievementKeys);
            ParamValidator.checkStringArrayNotEmpty(userIds);
            ParamValidator.checkStringNotEmpty(playerSavedData);
            // Text that is valid JSON but not an object, such as an array, also throws
            // JSONException here and is treated as an illegal argument.
            jsonObject = new JSONObject(playerSavedData);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseCallback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        } catch (JSONException e2) {
            ErrorDispatcher.respondErrorCode(responseCallback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        String joinedUserIds = UrlEncoder.joinUrlEncoded(userIds, ",");
        // This query is sent whether or not replace is set; replace changes only the method code.
        String query = "?dont_delete=true";
        String apiPath = new StringBuilder()
                .append("/v1/player/")
                .append(joinedUserIds)
                .append('/')
                .append("achievements")
                .append(query)
                .toString();
        JSONObject root = new JSONObject();
        int httpMethod;

        // Method code 4 is the default; replace switches it to 2. The meaning of the codes
        // lies in SakashoRequest.
        httpMethod = 4;
        try {
            JSONArray achievements = new JSONArray();
            for (int i = 0; i < achievementKeys.length; i++) {
                achievements.put(achievementKeys[i]);
            }

            root.put("keys", achievements);
            root.put("player_saved_data", jsonObject);
            root.put("as_received", asReceived);

            if (replace) {
                httpMethod = 2;
            }
        } catch (JSONException e3) {
            // A failure here is a build error rather than bad input, so it is reported with a
            // message instead of an error code.
            ErrorDispatcher.respondError(responseCallback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath;
        request.httpMethod = httpMethod;
        request.requestBody = new CookedRequestBody(root.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }

    /**
     * Unlike getAchievements, the keys travel in a JSON body {"keys":[...]} sent to
     * /v1/achievements with method code 1, so they are not URL-encoded.
     */
    public static void unlockAchievements(String[] keys, ResponseCallback responseCallback) {
        try {
            ParamValidator.checkStringArrayNotEmpty(keys);
        } catch (IllegalArgumentException e2) {
            ErrorDispatcher.respondErrorCode(responseCallback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            JSONArray keyArray = new JSONArray();

            int keysIterator = 0;
            while (keysIterator < keys.length) {
                keyArray.put(keys[keysIterator]);
                keysIterator++;
            }

            json.put("keys", keyArray);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(responseCallback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = "/v1/achievements";
        request.httpMethod = 1;
        request.requestBody = new CookedRequestBody(json.toString());
        request.send(new CookedResponseDelegate(responseCallback));
    }
}
