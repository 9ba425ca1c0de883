package unnamed;

import android.content.Intent;
import android.net.Uri;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the singleton class to lead to Facebook Create Player and Facebook Link operations
 * in which the game player is redirected to the browser
 * to authenticate with his Facebook account.
 *
 * Client starts this operation by calling startFacebookCreatePlayer or startFacebookLink
 * and calls createPlayerAfterFacebookOAuth or linkFacebookAfterOAuth after the redirection.
 */
public final class FacebookLinkage {
    /**
     * One shared instance holds the state between the browser redirect and the callback, so only
     * one Facebook flow can run at a time.
     */
    private static FacebookLinkage INSTANCE = new FacebookLinkage();

    private FacebookLinkage() {
        super();
    }

    // temporary parameters
    private ResponseCallback callback;
    private String temporaryToken;
    private Boolean overwritable;
    private Boolean keepOtherPlayerDevices;

    /**
     * Unlink Facebook: DELETE '/v2/facebook_linkage'.
     *
     * @param delegate ResponseCallback object which can handle the response.
     */
    public static void unlinkFacebook(ResponseCallback delegate) {
        // refresh cache
        ResponseCache.INSTANCE.removeGroup("facebookWithBrowser");

        StringBuilder sb = new StringBuilder();
        sb.append("/v2/facebook_linkage");
        String apiPath = sb.toString();

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        r.httpMethod = SakashoRequest.HttpMethod.DELETE;

        r.send(new CookedResponseDelegate(delegate));
    }

    /**
     * Request the Facebook authenticate URL for linking and open it in the browser.
     *
     * @param is_overwritable sent as is_overwritable after the authentication
     * @param delegate ResponseCallback object which can handle the response.
     */
    public static void startFacebookLink(boolean is_overwritable, ResponseCallback delegate) {
        // refresh cache
        ResponseCache.INSTANCE.removeGroup("facebookWithBrowser");

        // keep params
        INSTANCE.overwritable = is_overwritable;

        // Request type 0 means link; startFacebookCreatePlayer uses 1.
        requestAuthenticateUrl(delegate, 0);
    }

    /**
     * POST '/v2/facebook_linkage'
     * with temporary_token
     *
     * @param codeHash code hash
     */
    public static void linkFacebookAfterOAuth(String codeHash) {
        SakashoSystem.isDebug();

        StringBuilder sb = new StringBuilder();
        sb.append("/v2/facebook_linkage");
        String apiPath = sb.toString();

        // Without both a callback and a temporary token, no authenticate-URL step has completed.
        if (!INSTANCE.hasTemporaryParams()) {
            SakashoSystem.isDebug();

            // when callback is null, means the delegate has been cleared by clearCallback().
            ErrorDispatcher.respondErrorCode(INSTANCE.callback, ApiErrorCode.INVALID_FACEBOOK_AUTHENTICATION_DATA, null);
            INSTANCE.clearTemporaryParams();
            return;
        }

        // Params are cleared only after the callback is notified; with a null callback they are
        // left untouched.
        ResponseCallback handler = new ResponseCallback() {
            @Override
            public final void onResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body) {
                if (INSTANCE.callback != null) {
                    INSTANCE.callback.onResponse(httpStatusCode, headers, body);
                    INSTANCE.clearTemporaryParams();
                }
            }

            @Override
            public final void onError(int httpStatusCode, String code, byte[] body) {
                if (INSTANCE.callback != null) {
                    INSTANCE.callback.onError(httpStatusCode, code, body);
                    INSTANCE.clearTemporaryParams();
                }
            }

            @Override
            public final int getToken() {
                if (INSTANCE.callback != null) {
                    return INSTANCE.callback.getToken();
                } else {
                    SakashoSystem.isDebug();
                    return 0;
                }
            }
        };

        JSONObject body = new JSONObject();
        try {
            body.put("temporary_token", INSTANCE.temporaryToken);
            body.put("code_hash", codeHash);
            // overwritable is reset to false, never null, so after a clear this sends false.
            body.put("is_overwritable", INSTANCE.overwritable);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(INSTANCE.callback, e.getMessage());

            INSTANCE.clearTemporaryParams();
            return;
        }
        String reqBody = body.toString();

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        r.httpMethod = SakashoRequest.HttpMethod.POST;
        r.requestBody = new CookedRequestBody(reqBody);

        r.send(new CookedResponseDelegate(handler));
    }

    /**
     * Create or activate the player linked with Facebook, via '/v2/token/facebook'
     * with temporary_token
     *
     * @param codeHash code hash
     */
    public static void createPlayerAfterFacebookOAuth(String codeHash) {
        SakashoSystem.isDebug();

        // Same precondition as linking: a callback and a temporary token must be present.
        if (!INSTANCE.hasTemporaryParams()) {
            SakashoSystem.isDebug();

            // when callback is null, means the delegate has been cleared by clearCallback().
            ErrorDispatcher.respondErrorCode(INSTANCE.callback, ApiErrorCode.INVALID_FACEBOOK_AUTHENTICATION_DATA, null);
            INSTANCE.clearTemporaryParams();
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("temporary_token", INSTANCE.temporaryToken);
            body.put("code_hash", codeHash);
            body.put("keep_other_player_devices", INSTANCE.keepOtherPlayerDevices);
        } catch (JSONException e) {
            // Unlike linking, a JSON failure here does not clear the temporary params.
            ErrorDispatcher.respondError(INSTANCE.callback, e.getMessage());
            return;
        }

        // The stored callback receives the login result directly; params are cleared as soon as
        // the request is sent, before any response arrives.
        SakashoTokenApi.loginWithFacebookV2(body, INSTANCE.callback);

        INSTANCE.clearTemporaryParams();
    }

    /**
     * Clear the temporary parameters and the callback.
     */
    public static void clearCallback() {
        SakashoSystem.isDebug();
        // Clearing the params alone keeps the callback, so it is nulled here as well.
        INSTANCE.clearTemporaryParams();
        INSTANCE.callback = null;
    }

    /**
     * Send a request to the web app to get a Facebook authenticate URL.
     *
     * @param keep_other_player_devices saves Player Devices other than current device
     * @param delegate ResponseCallback object which can handle the response.
     */
    public static void startFacebookCreatePlayer(boolean keep_other_player_devices, ResponseCallback delegate) {
        INSTANCE.keepOtherPlayerDevices = keep_other_player_devices;

        requestAuthenticateUrl(delegate, 1);
    }

    private static void requestAuthenticateUrl(ResponseCallback delegate, int requestType) {
        // The callback is replaced first, so a newer start overrides any flow in progress.
        INSTANCE.callback = delegate;

        StringBuilder sb = new StringBuilder();
        sb.append("/v2/facebook_linkage/authenticate_url");
        // add request type
        sb.append("?request_type=");
        sb.append(requestType);
        String apiPath = sb.toString();

        // create delegate
        ResponseCallback tempTokenGetDelegate = new ResponseCallback() {
            @Override
            public final void onResponse(int httpStatusCode, ResponseHeader[] headers, byte[] body) {
                String text = ResponseDecoder.decode(body);
                try {
                    JSONObject res = new JSONObject(text);
                    // set temporary token
                    INSTANCE.temporaryToken = JsonFieldReader.getNullableString(res, "temporary_token");
                    String authenticateUrl = JsonFieldReader.getNullableString(res, "authenticate_url");

                    //  send request to activity to open browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authenticateUrl));
                    SakashoSystem.getActivity().startActivity(intent);
                } catch (JSONException e) {
                    SakashoSystem.isDebug();
                    ErrorDispatcher.respondErrorCode(INSTANCE.callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);

                    INSTANCE.clearTemporaryParams();
                }
            }

            @Override
            public final void onError(int httpStatusCode, String errorCodeString, byte[] body) {
                
                // After clearCallback the error is dropped silently and the params are left as
                // they are.
                if (INSTANCE.callback != null) {
                    INSTANCE.callback.onError(httpStatusCode, errorCodeString, body);

                    INSTANCE.clearTemporaryParams();
                }
            }

            @Override
            public final int getToken() {
                if (INSTANCE.callback != null) {
                    return INSTANCE.callback.getToken();
                } else {
                    SakashoSystem.isDebug();
                    return 0;
                }
            }
        };

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        r.httpMethod = SakashoRequest.HttpMethod.GET;

        r.send(new CookedResponseDelegate(tempTokenGetDelegate));
    }

    private Boolean hasTemporaryParams() {
        // overwritable and keepOtherPlayerDevices are not checked; after a clear they read false.
        return callback != null && temporaryToken != null;
    }

    private void clearTemporaryParams() {
        SakashoSystem.isDebug();
        temporaryToken = null;
        // Reset to false rather than null, so later JSON puts send false.
        overwritable = false;
        keepOtherPlayerDevices = false;
    }

    /**
     * Request '/v2/facebook_linkage' using the response cache.
     *
     * @param delegate ResponseCallback object which can handle the response.
     */
    public static void getFacebookLinkageStatus(ResponseCallback delegate) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v2/facebook_linkage");
        String apiPath = sb.toString();

        SakashoRequest r = new SakashoRequest();
        r.apiPath = apiPath;
        r.httpMethod = SakashoRequest.HttpMethod.GET;
        // The cacheKey matches the group removed by the start and get methods, so those calls
        // invalidate this response.
        r.useCache = true;
        r.cacheKey = "facebookWithBrowser";

        // Wrapped so that a cached response is merged with fresh common key values before reaching
        // the delegate.
        ResponseCallback commonKeyValueDelegate = new CommonKeyValueDelegate(delegate);
        // ResponseCacheKey is set
        r.send(new CookedResponseDelegate(commonKeyValueDelegate, true));
    }
}
