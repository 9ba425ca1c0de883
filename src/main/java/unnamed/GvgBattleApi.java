/*
 * Reports the outcome of a guild-versus-guild battle. After checking the event key, the guest list
 * and both unique keys, it puts the event key and enemy guild id into the path. The win flag,
 * guest ids, keys and bonus ratio go into a JSON body. Any failed check or JSON error is delivered
 * to the callback, and no request is made.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GvgBattleApi {
    public static void reportGvgBattle(String eventKey, int enemyGuildId, boolean win, int[] guestPlayerIds, String bossUniqueKey, String matchingUniqueKey, int defenceBonusRatio, ResponseCallback responseDelegate) {

        try {
            ParamValidator.checkStringNotEmpty(eventKey);
            ParamValidator.checkIntArrayNotNull(guestPlayerIds);
            ParamValidator.checkStringNotEmpty(bossUniqueKey);
            ParamValidator.checkStringNotEmpty(matchingUniqueKey);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(responseDelegate, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }
        // For event key k and enemy guild 42, the path becomes /v1/straw/gvg/battle/event/<encoded
        // k>/enemy_guild/42. The id is appended without encoding because it is an int.
        StringBuilder sb = new StringBuilder("/v1/straw/gvg/battle/event");
        sb.append("/" + UrlEncoder.urlEncode(eventKey));
        sb.append("/enemy_guild");
        sb.append("/" + enemyGuildId);
        JSONObject json = new JSONObject();
        try {
            json.put("win", win);
            JSONArray guestIds = new JSONArray();
            for (int i = 0; i < guestPlayerIds.length; i++) {
                guestIds.put(guestPlayerIds[i]);
            }
            json.put("guest_player_ids", guestIds);
            json.put("boss_unique_key", bossUniqueKey);
            json.put("matching_unique_key", matchingUniqueKey);
            // defenceBonusRatio and enemyGuildId are sent as given, with no range check in this
            // method.
            json.put("defence_bonus_ratio", defenceBonusRatio);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(responseDelegate, "Can't make JSON.");
            return;
        }
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.httpMethod = 2;
        sakashoRequest.requestBody = new CookedRequestBody(json.toString());
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }
}
