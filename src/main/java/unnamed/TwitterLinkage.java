/*
 * Drives a two-step Twitter OAuth flow that either links the current player or creates a player,
 * and also reads and removes an existing link. A start call stores its flag and the caller's
 * callback in the single shared instance. It then fetches an authenticate URL, opens it with an
 * ACTION_VIEW intent, and keeps the returned oauth and temporary tokens. The matching finish call
 * must come later and sends those tokens to the server. Because all state lives in one static
 * instance, only one flow can be pending at a time, and a new start replaces the callback of an
 * earlier one.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import jp.obtarel.sakasho.core.SakashoSystem;
import jp.obtarel.sakasho.core.delegate.CookedResponseDelegate;
import jp.obtarel.sakasho.core.http.CookedRequestBody;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class TwitterLinkage {

    /**
     * Single holder of flow state. The static methods and the anonymous response callbacks both
     * read it, and the callbacks look it up when a response arrives rather than when the request
     * was sent.
     */
    private static TwitterLinkage instance = new TwitterLinkage();
    /**
     * Caller's callback for the pending flow. Only clearCallback sets it to null;
     * clearTemporaryParams leaves it in place.
     */
    private ResponseCallback callback;

    /**
     * Set from the authenticate-URL response. Both tokens must be non-null, along with the
     * callback, before a finish call sends anything.
     */
    private String oauthToken;
    private String temporaryToken;
    /**
     * Stored by the start calls: overwritable is sent by the link finish, and
     * keepOtherPlayerDevices by the create finish. clearTemporaryParams resets both to false, not
     * to null.
     */
    private Boolean overwritable;
    private Boolean keepOtherPlayerDevices;

    private TwitterLinkage() {
    }

    public static void startLinkWithTwitter(boolean overwritable, ResponseCallback callback) {
        ResponseCache.INSTANCE.removeGroup("twitter");
        instance.overwritable = overwritable;
        // startLinkWithTwitter passes request type 0 and startCreatePlayerWithTwitter passes 1;
        // the server receives the value as request_type.
        requestAuthenticateUrl(callback, 0);
    }

    public static void unlinkTwitter(ResponseCallback responseDelegate) {
        ResponseCache.INSTANCE.removeGroup("twitter");
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/twitter_linkage");

        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.httpMethod = SakashoRequest.HttpMethod.DELETE;
        sakashoRequest.send(new CookedResponseDelegate(responseDelegate));
    }

    public static void finishCreatePlayerWithTwitter() {
        SakashoSystem.getLogTag();

        // Without both tokens and a callback, for instance when no start call has stored tokens,
        // the stored callback gets INVALID_TWITTER_AUTHENTICATION_DATA and the state is cleared.
        if (!instance.hasTemporaryParams()) {
            SakashoSystem.getLogTag();
            new StringBuilder("[callCreatePlayerFromTwitterAfterOAuth] Temporary params are not exist. temporary_token: ")
                    .append(instance.temporaryToken)
                    .append(", oauth_token: ")
                    .append(instance.oauthToken)
                    .append(", delegate: ")
                    .append(instance.callback);
            ErrorDispatcher.respondErrorCode(instance.callback, ApiErrorCode.INVALID_TWITTER_AUTHENTICATION_DATA, null);
            instance.clearTemporaryParams();
            return;
        }

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("temporary_token", instance.temporaryToken);
            requestJson.put("oauth_token", instance.oauthToken);
            // keep_other_player_devices comes from startCreatePlayerWithTwitter, and after a clear
            // it is false.
            requestJson.put("keep_other_player_devices", instance.keepOtherPlayerDevices);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(instance.callback, e.getMessage());
            return;
        }
        // The login request is handed to SakashoTokenApi with the stored callback. The tokens are
        // cleared right after sending, without waiting for the response, unlike in the link flow.
        SakashoTokenApi.loginWithTwitter(requestJson, instance.callback);
        instance.clearTemporaryParams();
    }

    public static void finishLinkWithTwitter() {
        SakashoSystem.getLogTag();

        StringBuilder sb = new StringBuilder();
        sb.append("/v1/twitter_linkage");

        // Same precondition and failure handling as in finishCreatePlayerWithTwitter.
        if (!instance.hasTemporaryParams()) {
            SakashoSystem.getLogTag();
            new StringBuilder("[callLinkWithTwitterAfterOAuth] Temporary params are not exist. temporary_token: ")
                    .append(instance.temporaryToken)
                    .append(", oauth_token: ")
                    .append(instance.oauthToken)
                    .append(", delegate: ")
                    .append(instance.callback);
            ErrorDispatcher.respondErrorCode(instance.callback, ApiErrorCode.INVALID_TWITTER_AUTHENTICATION_DATA, null);
            instance.clearTemporaryParams();
            return;
        }

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("temporary_token", instance.temporaryToken);
            requestJson.put("oauth_token", instance.oauthToken);
            requestJson.put("is_overwritable", instance.overwritable);
        } catch (JSONException e) {
            ErrorDispatcher.respondError(instance.callback, e.getMessage());
            instance.clearTemporaryParams();
            return;
        }
        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.httpMethod = SakashoRequest.HttpMethod.POST;
        sakashoRequest.requestBody = new CookedRequestBody(requestJson.toString());
        // The wrapper forwards to whichever callback the instance holds when the response arrives,
        // and clears the tokens only then. If clearCallback ran first, the response is not
        // delivered anywhere.
        sakashoRequest.send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {
                if (TwitterLinkage.instance.callback != null) {
                    TwitterLinkage.instance.callback.onResponse(statusCode, headers, body);
                    TwitterLinkage.instance.clearTemporaryParams();
                }
            }

            @Override
            public final void onError(int statusCode, String message, byte[] body) {
                if (TwitterLinkage.instance.callback != null) {
                    TwitterLinkage.instance.callback.onError(statusCode, message, body);
                    TwitterLinkage.instance.clearTemporaryParams();
                }
            }

            @Override
            public final int getToken() {
                // With no stored callback, the token falls back to 0.
                if (TwitterLinkage.instance.callback != null) {
                    return TwitterLinkage.instance.callback.getToken();
                }
                SakashoSystem.getLogTag();
                return 0;
            }
        }));
    }

    public static void getTwitterLinkage(ResponseCallback responseDelegate) {
        StringBuilder sb = new StringBuilder();
        sb.append("/v1/twitter_linkage");

        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.httpMethod = SakashoRequest.HttpMethod.GET;
        // Result is cached under "twitter", which the start and unlink calls remove.
        sakashoRequest.useCache = true;
        sakashoRequest.cacheKey = "twitter";
        sakashoRequest.send(new CookedResponseDelegate(new CommonKeyValueDelegate(responseDelegate), true));
    }

    public static void clearCallback() {
        SakashoSystem.getLogTag();
        new StringBuilder("Call clearCallback ").append(instance.callback);
        // Clears the tokens and flags and also forgets the callback, so responses still in flight
        // for a pending flow are not delivered.
        instance.clearTemporaryParams();
        instance.callback = null;
    }

    public static void startCreatePlayerWithTwitter(boolean keepOtherPlayerDevices, ResponseCallback callback) {
        // Unlike startLinkWithTwitter, this does not remove the twitter cache group.
        instance.keepOtherPlayerDevices = keepOtherPlayerDevices;
        requestAuthenticateUrl(callback, 1);
    }

    private static void requestAuthenticateUrl(ResponseCallback callback, int requestType) {
        // Stored before the request so that errors while fetching the URL and the later finish
        // call both report to this callback.
        instance.callback = callback;

        StringBuilder sb = new StringBuilder();
        sb.append("/v1/twitter_linkage/authenticate_url");
        sb.append("?request_type=");
        sb.append(requestType);

        SakashoRequest sakashoRequest = new SakashoRequest();
        sakashoRequest.apiPath = sb.toString();
        sakashoRequest.httpMethod = SakashoRequest.HttpMethod.GET;
        sakashoRequest.send(new CookedResponseDelegate(new ResponseCallback() {
            @Override
            public final void onResponse(int statusCode, ResponseHeader[] headers, byte[] body) {

                // A successful URL response is not forwarded to the caller, whose callback hears
                // nothing until a finish call completes or an error occurs.
                String json = ResponseDecoder.decode(body);
                try {
                    JSONObject response = new JSONObject(json);
                    // Either token may come back null, in which case the later finish call fails
                    // its precondition check.
                    TwitterLinkage.instance.oauthToken = JsonFieldReader.getNullableString(response, "oauth_token");
                    TwitterLinkage.instance.temporaryToken = JsonFieldReader.getNullableString(response, "temporary_token");
                    // Opens the authenticate URL from the activity that SakashoSystem provides.
                    // The flow continues only when the app calls a finish method.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JsonFieldReader.getNullableString(response, "authenticate_url")));
                    SakashoSystem.getActivity().startActivity(intent);
                } catch (JSONException e) {
                    SakashoSystem.getLogTag();
                    new StringBuilder("Invalid JSON: ").append(json);
                    ErrorDispatcher.respondErrorCode(TwitterLinkage.instance.callback, ApiErrorCode.INTERNAL_CLIENT_ERROR, null);
                    TwitterLinkage.instance.clearTemporaryParams();
                }
            }

            @Override
            public final void onError(int statusCode, String message, byte[] body) {
                if (TwitterLinkage.instance.callback != null) {
                    TwitterLinkage.instance.callback.onError(statusCode, message, body);
                    TwitterLinkage.instance.clearTemporaryParams();
                }
            }

            @Override
            public final int getToken() {
                if (TwitterLinkage.instance.callback != null) {
                    return TwitterLinkage.instance.callback.getToken();
                }
                SakashoSystem.getLogTag();
                return 0;
            }
        }));
    }

    /**
     * Checks only the callback and both tokens; the two flags are not required.
     */
    private Boolean hasTemporaryParams() {
        return callback != null && oauthToken != null && temporaryToken != null;
    }

    /**
     * Leaves the callback set, so a later finish call still reports its failure to the same
     * caller.
     */
    private void clearTemporaryParams() {
        SakashoSystem.getLogTag();
        oauthToken = null;
        temporaryToken = null;
        overwritable = false;
        keepOtherPlayerDevices = false;
    }
}
