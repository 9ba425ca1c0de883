/*
 * Runs LINE account linking and LINE-based player creation as a two-phase flow around one shared
 * singleton. First, startLinkage or startCreatePlayer records its option and stores the caller's
 * callback. It then asks the server for an authenticate URL, with request_type 0 for linking and 1
 * for player creation, keeps the returned temporary token, and opens the URL in an external
 * browser. Later, linkLineAfterOAuth or createPlayerAfterOAuth sends that token back and reports
 * to the stored callback, and resetState then clears the token and options. Only one flow can be
 * pending at a time, because each new start overwrites the stored callback.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class LineLinkage {

    /**
     * Every static entry point reads and writes this single instance, so its fields carry the
     * flow's state from one call to the next.
     */
    private static LineLinkage INSTANCE = new LineLinkage();

    /**
     * temporaryToken is set from the authenticate_url response and cleared by resetState.
     * pendingCallback survives resetState; it is dropped only by clearCallback or replaced by the
     * next start.
     */
    private String temporaryToken;
    private ResponseCallback pendingCallback;

    /**
     * LINE連携時、すでにLINE連携済み時に既存の連携なしに上書きするかどうかを指定します。
     */
    private Boolean overwritable;

    /**
     * LINE連携によってプレイヤー作成するとき、同一LINEアカウントの他のプレイヤーの
     * デバイスを残すかどうかを指定します。
     */
    private Boolean keepOtherPlayerDevices;

    private LineLinkage() {

    }

    public static void startLinkage(boolean allowToOverwriteLineLinkage, ResponseCallback callback) {

        // Drop cached LINE linkage responses
        ResponseCache.INSTANCE.removeGroup("line");

        // Stored for linkLineAfterOAuth, which sends it as is_overwritable after the browser step.
        INSTANCE.overwritable = allowToOverwriteLineLinkage;
        requestAuthenticateUrl(callback, 0);
    }

    public static void unlinkLine(ResponseCallback callback) {

        // Drop cached LINE linkage responses
        ResponseCache.INSTANCE.removeGroup("line");

        StringBuilder apiPath = new StringBuilder().append("/v1/line_linkage");

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = SakashoRequest.HttpMethod.DELETE;
        request.send(new CookedResponseDelegate(callback));

    }

    public static void createPlayerAfterOAuth() {
        SakashoSystem.isDebug();

        // Both the stored callback and the token from requestAuthenticateUrl are required. Without
        // them the pending callback gets INVALID_LINE_AUTHENTICATION_DATA and the state is reset.
        if (!INSTANCE.hasTemporaryParams()) {
            SakashoSystem.isDebug();
            StringBuilder sb = new StringBuilder();
            sb.append("[callCreatePlayerFromLineAfterOAuth] Temporary params are not exist. ");
            sb.append("temporary_token: ").append(INSTANCE.temporaryToken);
            sb.append(", delegate: ").append(INSTANCE.pendingCallback);
            new StringBuilder().append(sb);
            ErrorDispatcher.respondErrorCode(INSTANCE.pendingCallback, ApiErrorCode.INVALID_LINE_AUTHENTICATION_DATA, null);
            INSTANCE.resetState();
            return;
        }

        JSONObject obj = new JSONObject();

        try {
            obj.put("temporary_token", INSTANCE.temporaryToken);
            // keep_other_player_devices comes from startCreatePlayer; after a resetState it is
            // false.
            obj.put("keep_other_player_devices", INSTANCE.keepOtherPlayerDevices);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(INSTANCE.pendingCallback, e.getMessage());
            return;
        }

        // The token API sends it to /v1/token/line.
        SakashoTokenApi.loginWithLine(obj, INSTANCE.pendingCallback);

        // The reset runs once the request is handed to loginWithLine; the stored callback itself
        // stays set.
        INSTANCE.resetState();
    }

    public static void linkLineAfterOAuth() {
        SakashoSystem.isDebug();
        StringBuilder apiPath = new StringBuilder().append("/v1/line_linkage");

        // Same guard as in createPlayerAfterOAuth: the token and the callback must both be
        // present.
        if (!INSTANCE.hasTemporaryParams()) {
            SakashoSystem.isDebug();
            StringBuilder sb = new StringBuilder();
            sb.append("[callLinkWithLineAfterOAuth] Temporary params are not exist. ");
            sb.append("temporary_token: ").append(INSTANCE.temporaryToken);
            sb.append(", delegate: ").append(INSTANCE.pendingCallback);
            new StringBuilder().append(sb);
            ErrorDispatcher.respondErrorCode(INSTANCE.pendingCallback, ApiErrorCode.INVALID_LINE_AUTHENTICATION_DATA, null);
            INSTANCE.resetState();
            return;
        }

        JSONObject obj = new JSONObject();

        try {
            obj.put("temporary_token", INSTANCE.temporaryToken);
            obj.put("is_overwritable", INSTANCE.overwritable);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(INSTANCE.pendingCallback, e.getMessage());
            INSTANCE.resetState();
            return;
        }

        SakashoRequest request = new SakashoRequest();
        request.apiPath = apiPath.toString();
        request.httpMethod = SakashoRequest.HttpMethod.POST;
        request.requestBody = new CookedRequestBody(obj.toString());

        // The wrapper reads pendingCallback when the reply arrives, not when the request is sent.
        // A clearCallback before the reply therefore drops the result; otherwise the reply is
        // forwarded and the state is reset.
        CookedResponseDelegate respDelegate = new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public final void onResponse(int statusCode, ResponseHeader[] responseHeaders, byte[] bytes) {
                if (INSTANCE.pendingCallback != null) {
                    INSTANCE.pendingCallback.onResponse(statusCode, responseHeaders, bytes);
                    INSTANCE.resetState();
                }
            }

            @Override
            public final void onError(int statusCode, String errorCode, byte[] bytes) {
                if (INSTANCE.pendingCallback != null) {
                    INSTANCE.pendingCallback.onError(statusCode, errorCode, bytes);
                    INSTANCE.resetState();
                }
            }

            @Override
            public final int getToken() {
                if (INSTANCE.pendingCallback != null) {
                    return INSTANCE.pendingCallback.getToken();
                } else {
                    SakashoSystem.isDebug();
                    return 0;
                }
            }
        });

        request.send(respDelegate);
    }

    /**
     * Unlike resetState alone, this also forgets the callback, so any in-flight reply wrapped by
     * this class is discarded.
     */
    public static void clearCallback() {

        SakashoSystem.isDebug();
        new StringBuilder().append("Call clearCallback ").append(INSTANCE.pendingCallback);

        INSTANCE.resetState();
        INSTANCE.pendingCallback = null;

    }

    /*
     * LINEアカウントでのプレイヤー作成を開始する。
     */
    public static void startCreatePlayer(boolean keepOtherPlayerDevices, ResponseCallback callback) {
        // createPlayerAfterOAuth reads this later; this flow then uses request_type 1.
        INSTANCE.keepOtherPlayerDevices = keepOtherPlayerDevices;
        requestAuthenticateUrl(callback, 1);
    }


    /*
     * 以下のAPIを呼び出し、LINE認可URLを取得して、ブラウザで開く。
     */

    private static void requestAuthenticateUrl(ResponseCallback callback, int requestType) {

        // Stored before the request so that both the error paths here and the later AfterOAuth
        // call report to it. A second start replaces the first caller's callback.
        INSTANCE.pendingCallback = callback;

        SakashoRequest request = new SakashoRequest();
        // requestType 0 comes from startLinkage and 1 from startCreatePlayer.
        request.apiPath = "/v1/line_linkage/authenticate_url?request_type=" + requestType;
        request.httpMethod = SakashoRequest.HttpMethod.GET;

        CookedResponseDelegate respDelegate = new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public final void onResponse(int statusCode, ResponseHeader[] responseHeaders, byte[] bytes) {
                // check if the server returned JSON that has the authentication URL.
                String decoded = ResponseDecoder.decode(bytes);
                // On success the caller is not notified here. Its callback hears back only after
                // the later AfterOAuth call, or from the JSON error branch below.
                String authUrl;
                try {
                    JSONObject obj = new JSONObject(decoded);
                    INSTANCE.temporaryToken = JsonFieldReader.getNullableString(obj, "temporary_token");
                    authUrl = JsonFieldReader.getNullableString(obj, "authenticate_url");
                } catch (JSONException e) {
                    SakashoSystem.isDebug();
                    new StringBuilder().append("Invalid JSON: ").append(decoded);
                    ErrorDispatcher.respondErrorCode(INSTANCE.pendingCallback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                    INSTANCE.resetState();
                    return;
                }

                // The authentication page is opened outside of our SDK.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(authUrl));
                // The browser is started from the current activity, and no result comes back
                // through this path.
                Activity activity = SakashoSystem.getActivity();
                activity.startActivity(intent);

            }

            @Override
            public final void onError(int statusCode, String errorCode, byte[] bytes) {
                if (INSTANCE.pendingCallback != null) {
                    INSTANCE.pendingCallback.onError(statusCode, errorCode, bytes);
                    INSTANCE.resetState();
                }
            }

            @Override
            public final int getToken() {
                if (INSTANCE.pendingCallback != null) {
                    return INSTANCE.pendingCallback.getToken();
                } else {
                    SakashoSystem.isDebug();
                    return 0;
                }
            }
        });
        request.send(respDelegate);
    }

    /**
     * True only when a start has stored a callback and its authenticate_url reply has stored a
     * token.
     */
    private Boolean hasTemporaryParams() {
        return ((pendingCallback != null) && (temporaryToken != null));
    }

    /**
     * Clears the token and sets both options to false but leaves pendingCallback set;
     * clearCallback is the call that drops it.
     */
    private void resetState() {
        SakashoSystem.isDebug();

        temporaryToken = null;
        overwritable = false;
        keepOtherPlayerDevices = false;
    }

    /**
     * Status replies pass through CommonKeyValueDelegate before they reach the caller's callback.
     */
    public static void fetchLineLinkageStatus(final ResponseCallback callback) {
        StringBuilder apiPath = new StringBuilder().append("/v1/line_linkage");

        SakashoRequest request = new SakashoRequest();

        request.apiPath = apiPath.toString();
        request.httpMethod = SakashoRequest.HttpMethod.GET;
        // Cached under the "line" group, which startLinkage and unlinkLine drop before they
        // change the linkage.
        request.useCache = true;
        request.cacheKey = "line";

        CookedResponseDelegate respDelegate = new CookedResponseDelegate(new CommonKeyValueDelegate(callback), true);
        request.send(respDelegate);

    }
}
