/*
 * Adapts an async HTTP response to a SakashoHttpClient.ResultCallback. A JSON body whose success
 * is true calls onSuccess, while a false success becomes SERVER_ERROR. A body without a readable
 * success flag becomes SERVER_UNEXPECTED_RESPONSE. A transport failure passes its throwable to
 * onFailure.
 */
package unnamed;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.ad.network.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response Handler of request that just return boolean success result from server.
 */
public final class ResultResponseHandler extends AsyncHttpResponseHandler {

    final SakashoHttpClient client;
    final SakashoHttpClient.ResultCallback callback;

    public ResultResponseHandler(SakashoHttpClient client, SakashoHttpClient.ResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String responseBody) {
        try {
            JSONObject resultJson = new JSONObject(responseBody);
            // getBoolean throws when the key is missing or not boolean-like, and it also accepts
            // the strings "true" and "false", so {"success":"true"} counts as success.
            boolean success = resultJson.getBoolean("success");
            if (success) {
                callback.onSuccess();
            } else {
                callback.onError(new SakashoError(ErrorCode.SERVER_ERROR));
            }
        } catch (JSONException e) {
            SakashoSystem.log();
            callback.onError(
                    new SakashoError(ErrorCode.SERVER_UNEXPECTED_RESPONSE, (byte) 0));
        }
    }

    @Override
    public void onFailure(Throwable e, String responseBody) {
        SakashoSystem.log();
        callback.onFailure(e);
    }
}
