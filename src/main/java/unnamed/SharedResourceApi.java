/*
 * Posts a message to a shared resource. The message and name list are validated, playerSavedData
 * is parsed as a JSON object, and all three are sent together to
 * "/v1/shared_resources/{id}/messages". isOverwrite chooses the method code.
 */
package unnamed;

import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* 共有リソースに関する機能をまとめたクラスです。<br>
*/
final public class SharedResourceApi {

   /**
    * 共有リソースへメッセージを送信します。<br>
    *
    * @param callback
    *            コールバック
    * @param resourceId
    *             共有リソースのIDを指定する。
    * @param messageValue
    *             メッセージの文字列を指定する。
    * @param names
    *             通知する情報のNameリストの文字列を指定する。
    * @param playerSavedData
    *             書き込むデータをJSONFormatの文字列に変換したものを指定する。
    * @param isOverwrite
    *             true と false で異なるHTTPメソッドを使用します。
    */
    public static void sendSharedMessage(int resourceId, String messageValue, String[] names, String playerSavedData, boolean isOverwrite, final ResponseCallback callback) {
        try {
            // messageValue must be non-empty, and names must be a non-empty array of non-empty
            // strings. Any failure gives ILLEGAL_ARGUMENT before the path is built.
            ParamValidator.checkStringNotEmpty(messageValue);
            ParamValidator.checkStringArrayNotEmpty(names);
        } catch(IllegalArgumentException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.ILLEGAL_ARGUMENT, null);
            return;
        }

        // resourceId is not validated. For 12 the path is "/v1/shared_resources/12/messages", and
        // a negative ID is written with its minus sign.
        final StringBuilder path = new StringBuilder()
                .append("/v1/shared_resources")
                .append("/" + resourceId)
                .append("/messages");

        JSONObject playerSavedData_all;
        try {
            // The data must be a JSON object string. A JSON array, unparsable text or a
            // NullPointerException during parsing all produce INVALID_JSON_DATA instead of
            // ILLEGAL_ARGUMENT.
            playerSavedData_all = new JSONObject(playerSavedData);
        } catch (JSONException | NullPointerException e) {
            ErrorDispatcher.respondErrorCode(callback, ApiErrorCode.INVALID_JSON_DATA, null);
            return;
        }

        JSONObject data = new JSONObject();
        try {
            data.put("message_value", messageValue);
            JSONArray nameData = new JSONArray();
            for(int i=0; i<names.length; ++i) {
                nameData.put(names[i]);
            }
            data.put("names", nameData);
            // The parsed object is nested as an object, not as the original string, so the body
            // holds structured data under player_saved_data.
            data.put("player_saved_data", playerSavedData_all);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(callback, "Can't make JSON.");
            return;
        }

        final SakashoRequest request = new SakashoRequest();
        request.apiPath = path.toString();
        // true selects method code 2 and false selects 4.
        if(isOverwrite) {
            request.httpMethod = 2;
        } else {
            request.httpMethod = 4;
        }
        request.requestBody = new CookedRequestBody(data.toString());
        request.send(new CookedResponseDelegate(callback));
    }
}
