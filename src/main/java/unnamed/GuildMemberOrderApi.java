/*
 * Sends a guild member reordering request. It checks that at least one ID is given, builds
 * {"member_player_ids":[...],"index":n} and sends it to "/v1/guild/member/order" with method code
 * 2, reporting failures through ErrorDispatcher.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ギルドメンバーに関する機能をまとめたクラスです。<br>
 */
final public class GuildMemberOrderApi {

    /**
     * ギルドに登録されているメンバーのソート順を更新します。<br>
     * @param memberIds
     *            ソートするメンバーのユーザーIDの並び
     * @param index
     *            ソート先のインデックス番号
     * @param callback
     *            コールバック
     */
    public static void reorderMembers(int[] memberIds, int index, ResponseCallback callback) {
        try {
            // Only null and empty arrays are rejected. Duplicate or negative IDs and any index
            // value pass through unchecked.
            ParamValidator.checkIntArrayNotEmpty(memberIds);
        } catch (IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback,
                    ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        /** 並替対象メンバー一覧の URL */
        final StringBuilder path = new StringBuilder().append("/v1/guild/member/order");

        /** リクエストに付与するJSON本文 */
        final JSONObject json = new JSONObject();
        try {
            final JSONArray memberIdsArray = new JSONArray();
            // IDs are added in array order, so the order the caller passes is the order sent.
            for(int i = 0; i < memberIds.length; ++i) {
                memberIdsArray.put(memberIds[i]);
            }
            json.put("member_player_ids", memberIdsArray);
            json.put("index", index);
        } catch (JSONException e) {
            // A JSON failure is reported as INTERNAL_CLIENT_ERROR with the message "Can't make
            // JSON." rather than as ILLEGAL_ARGUMENT.
            ErrorDispatcher.respondError(callback, "Can't make JSON.");
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        request.httpMethod = 2;
        request.requestBody = new CookedRequestBody(json.toString());
        request.send(new CookedResponseDelegate(callback));
    }
}
