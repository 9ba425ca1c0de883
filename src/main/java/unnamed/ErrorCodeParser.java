/*
 * Builds error response bodies as JSON strings and pulls error information back out of raw
 * response bytes. The build side runs errorJsonForMessage, then buildErrorResponse, then
 * buildErrorResponseFromBody, then buildErrorJson, which merges any parsed server body with
 * error_code and error_detail. The read side decodes bytes with ResponseDecoder and parses them as
 * a JSON object. When the bytes are missing, empty or unparsable, it falls back to a default:
 * INTERNAL_CLIENT_ERROR's name or an empty object.
 */
package unnamed;

import java.util.Iterator;

import jp.obtarel.sakasho.core.SakashoSystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * エラーレスポンスを組み立て・解析するヘルパークラスです。
 *
 */
public class ErrorCodeParser {
    /**
     * Produces a body with no server part. For example, name X and message M give
     * {"error_code":"X","error_detail":{"message":"M"}}, and a null message leaves out
     * error_detail.
     */
    public static String errorJsonForMessage(String name, String message) {
        return buildErrorResponse(
                ApiErrorCode.INTERNAL_CLIENT_ERROR.httpStatus,
                name, message, null);
    }

    public static String buildErrorResponse(int statusCode, String errorCode,
            String message, byte[] rawBody) {
        // detail stays null when message is null, so buildErrorJson then writes no error_detail
        // key.
        JSONObject detail = null;
        if (message != null) {
            detail = new JSONObject();
            try {
                detail.put("message", message);
            } catch (JSONException e) {
                SakashoSystem.isDebugMode();
                // ログ用メッセージ (出力はされない)
                new StringBuilder("Can't happen! Can't construct JSON: key=message, value=").append(message);
            }
        }
        return buildErrorResponseFromBody(statusCode, errorCode, detail, rawBody);
    }

    /**
     * レスポンスボディをもとにエラーレスポンスを生成します。<br>
     */
    public static String buildErrorResponseFromBody(int statusCode,
            String errorCode, JSONObject errDetail, byte[] rawBody) {
        JSONObject body;
        // null or zero-length bytes skip decoding, and unparsable text also ends as a null body.
        // In both cases only the error fields appear in the result.
        if (rawBody != null && rawBody.length > 0) {
            final String bodyJson = ResponseDecoder.decode(rawBody);
            try {
                body = new JSONObject(bodyJson);
            } catch (JSONException e) {
                SakashoSystem.isDebugMode();
                // ログ用メッセージ (出力はされない)
                new StringBuilder("Can't parse response json: ").append(bodyJson);
                body = null;
            }
        } else {
            body = null;
        }

        return buildErrorJson(errorCode, errDetail, body);
    }

    public static String buildErrorJson(String errorCode, JSONObject errDetail,
            JSONObject body) {
        JSONObject errJson = new JSONObject();
        try {
            // Server keys are copied first so that error_code and error_detail, written
            // afterwards, replace any same-named keys from the body; swapping the order would let
            // the server values win. Entries whose opt value is null are skipped.
            if (body != null) {
                final Iterator<String> it = body.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    final Object val = body.opt(key);
                    if (val != null) {
                        errJson.put(key, val);
                    }
                }
            }

            // A null errorCode leaves any error_code copied from the body in place.
            if (errorCode != null) {
                errJson.put("error_code", errorCode);
            }
            if (errDetail != null) {
                errJson.put("error_detail", errDetail);
            }
        } catch (JSONException e) {
            /// ありえない
            throw new RuntimeException("Can't happen!", e);
        }
        return errJson.toString();
    }

    /**
     * 渡された情報をもとにエラーコードを解決します
     * @param errorCode
     *            nullの場合はbodyから探します
     * @param body
     *            見つからない場合は、ApiErrorCode.INTERNAL_CLIENT_ERRORのエラーコードを返します
     */
    public static String resolveErrorCode(String errorCode, byte[] body) {
        // A non-null errorCode is returned unchanged without looking at the body.
        if (errorCode == null) {
            /// レスポンスボディから取得
            if (body != null && body.length > 0) {
                String bodyJson = ResponseDecoder.decode(body);
                try {
                    JSONObject jobj = new JSONObject(bodyJson);
                    errorCode = JsonFieldReader.optStringOr(jobj, "error_code", null);
                } catch (JSONException e) {
                    SakashoSystem.isDebugMode();
                    // ログ用メッセージ (出力はされない)
                    new StringBuilder("Can't parse response json: ").append(bodyJson);
                }
            }

            // Missing bytes, unparsable JSON and a body whose error_code is absent or JSON null
            // all end here, so the result is never null.
            if (errorCode == null) {
                errorCode = ApiErrorCode.INTERNAL_CLIENT_ERROR.name;
            }
        }

        return errorCode;
    }

    /**
     * 指定の errorCode に対応する ApiErrorCode 値を返します。<br>
     * 対応する ApiErrorCode 値がない場合は null を返します。
     */
    public static ApiErrorCode mapErrorCode(String errorCode) {
        // equals is called on the constant, so a null errorCode returns null instead of throwing.
        if (ApiErrorCode.REQUEST_PARAMETER_NOT_ALLOWED.name
                .equals(errorCode)
                || ApiErrorCode.REQUEST_BODY_NOT_ALLOWED.name
                        .equals(errorCode)) {
            return ApiErrorCode.ILLEGAL_ARGUMENT;
        } else if (ApiErrorCode.JWT_DECODE_ERROR.name.equals(errorCode)) {
            return ApiErrorCode.INTERNAL_SERVER_ERROR;
        } else {
            return null;
        }
    }

    /**
     * レスポンスボディからエラーの詳細 (error_detail) を抽出します。<br>
     * 指定のボディからエラーの詳細が見つからない場合は、空のJSONObjectを返します。<br>
     *
     * @param body エラーのレスポンスボディ
     */
    public static JSONObject extractErrorDetail(byte[] body) {
        JSONObject errDetail = null;
        if (body != null && body.length > 0) {
            final String bodyJson = ResponseDecoder.decode(body);
            try {
                JSONObject jobj = new JSONObject(bodyJson);

                // optJSONObject yields null when error_detail is absent or not an object. The
                // check below turns that into an empty object, so callers never receive null.
                errDetail = jobj.optJSONObject("error_detail");
            } catch (JSONException e) {
                SakashoSystem.isDebugMode();
                // ログ用メッセージ (出力はされない)
                new StringBuilder("Can't parse response json: ").append(bodyJson);
            }
        }
        if (errDetail == null) {
            errDetail = new JSONObject();
        }
        return errDetail;
    }

    private ErrorCodeParser() {
    }
}
