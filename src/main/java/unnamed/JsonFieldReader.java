/*
 * Provides null-aware readers for org.json objects and helpers that select keys.
 * parseSakashoParams and filterKeys both keep every "SAKASHO_"-prefixed key.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON データからフィールドを読み取るクラスです。<br>
 *
 */
public class JsonFieldReader {
    /**
     * フィールドを読み取って文字列として返します。<br>
     * フィールドが null の場合は defaultValue を返します。<br>
     * 存在しない場合も defaultValue が返されます。
     *
     * @param json
     *            読み取り対象
     * @param fieldName
     *            読み取り対象フィールド名
     * @param defaultValue
     *            フィールドが存在しない場合に返す値
     * @return フィールドの値もしくは defaultValue
     */
    public static String optStringOr(JSONObject json, String fieldName, String defaultValue) {
        // isNull is true both for a missing key and for an explicit JSON null, so both give
        // defaultValue. Other values are converted by optString; for example, 5 becomes "5".
        if (json.isNull(fieldName))
            return defaultValue;
        else
            return json.optString(fieldName);
    }

    /**
     * 指定のフィールドをString型にして返します。
     * この関数JSONObject.getString()と同じですが、nullを扱えるようになっています。
     *
     * @param json
     *            読み取り対象
     * @param fieldName
     *            読み取り対象フィールド名
     */
    public static String getNullableString(JSONObject json, String fieldName) throws JSONException {
        // Only an explicit JSON null returns null. A missing key reaches getString and throws
        // JSONException, unlike in optStringOr.
        if (json.has(fieldName) && json.isNull(fieldName))
            return null;
        else
            return json.getString(fieldName);
    }

    /**
     * 指定のフィールドをInteger型にして返します。<br>
     * フィールドが null なら null を返します。
     *
     * @param json
     *            読み取り対象
     * @param fieldName
     *            読み取り対象フィールド名
     */
    public static Integer getNullableInt(JSONObject json, String fieldName) {
        // A missing key or JSON null gives null, while a value optInt cannot convert gives 0, not
        // null.
        if (json.isNull(fieldName))
            return null;
        else
            return json.optInt(fieldName);
    }

    /**
     * メッセージボディの JSON から "SAKASHO_" で始まるパラメータを抽出します。<br>
     *
     * @param receivedMessageBody メッセージボディ
     */
    public static JSONObject parseSakashoParams(byte[] receivedMessageBody) {
        // The result is never null: missing, empty or unparsable bytes all yield an empty object.
        JSONObject sakashoParams = new JSONObject();

        if (receivedMessageBody != null && receivedMessageBody.length > 0) {
            final String bodyString = ResponseDecoder.decode(receivedMessageBody);

            try {
                final JSONObject bodyJson = new JSONObject(bodyString);

                final Iterator<String> it = bodyJson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // The prefix test is case-sensitive, so a key such as "sakasho_x" is not
                    // copied.
                    if (key.startsWith("SAKASHO_")) {
                        sakashoParams.put(key, bodyJson.get(key));
                    }
                }
            } catch (JSONException e) {
                SakashoSystem.isDebugMode();
                // ログ用メッセージ (出力はされない)
                new StringBuilder("Can't parse json: ").append(bodyString);
            }
        }

        return sakashoParams;
    }

    /**
     * 指定のjsonobjectデータから指定したキーのみを抽出します("SAKASHO_" で始まるキーは常に抽出します)<br>
     * excludeMode は使用されません。
     */
    public static JSONObject filterKeys(JSONObject jsonData, Set<String> saveKeys, boolean excludeMode) throws JSONException {
        JSONObject resultJSON = new JSONObject();

        final Iterator<String> it = jsonData.keys();
        while (it.hasNext()) {
            String key = it.next();
            // A key is kept if it is in saveKeys or starts with SAKASHO_. Every other key is
            // dropped.
            if (saveKeys.contains(key) || key.startsWith("SAKASHO_")) {
                resultJSON.put(key, jsonData.get(key));
            }
        }

        return resultJSON;
    }

    private JsonFieldReader() {
    }
}
