/*
 * Routes a browser OAuth return link back into the SDK. On creation, and on every later intent,
 * the activity passes the intent to the platform method the subclass chooses. That method accepts
 * only a VIEW intent whose host is the platform's callback host. By the link's path it then
 * finishes either player creation or account linkage, and the Facebook method also passes on the
 * code_hash query parameter.
 */
package jp.obtarel.sakasho.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

import jp.obtarel.sakasho.api.SakashoFacebookWithBrowser;
import jp.obtarel.sakasho.api.SakashoLine;
import jp.obtarel.sakasho.api.SakashoTwitter;

/**
 * Unity host activity that finishes a browser OAuth flow when the browser comes back with the return link
 * (<scheme>://twitter_callback/..., line_callback/... or facebook_callback/...?code_hash=...), on create and on
 * each new intent. Each subclass picks the platform it handles.
 */
public abstract class SakashoLinkageCallbackUnityPlayerNativeActivity extends UnityPlayerNativeActivity {

    /**
     * Receives the launch intent from onCreate and each later intent from onNewIntent, so it may
     * get a null intent or an unrelated one; the platform methods below already return early on
     * both.
     */
    protected abstract void callTargetPlatformAuthenticationMethod(Intent intent);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        callTargetPlatformAuthenticationMethod(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent call returns this return link instead
        // of the intent the activity was launched with.
        setIntent(intent);
        callTargetPlatformAuthenticationMethod(intent);
    }

    protected void callTwitterAuthenticationMethod(Intent intent) {
        Uri uri = callbackUri(intent, "twitter_callback");
        if (uri == null) {
            return;
        }
        // The path must match exactly: a path such as /create_player/ with a trailing slash, or an
        // empty path, calls nothing.
        if ("/create_player".equals(uri.getPath())) {
            SakashoTwitter.callCreatePlayerFromTwitterAfterOAuth();
        } else if ("/linkage".equals(uri.getPath())) {
            SakashoTwitter.callLinkWithTwitterAfterOAuth();
        }
    }

    protected void callLineAuthenticationMethod(Intent intent) {
        Uri uri = callbackUri(intent, "line_callback");
        if (uri == null) {
            return;
        }
        if ("/create_player".equals(uri.getPath())) {
            SakashoLine.callCreatePlayerFromLineAfterOAuth();
        } else if ("/linkage".equals(uri.getPath())) {
            SakashoLine.callLinkWithLineAfterOAuth();
        }
    }

    protected void callFacebookAuthenticationMethod(Intent intent) {
        Uri uri = callbackUri(intent, "facebook_callback");
        if (uri == null) {
            return;
        }
        if ("/create_player".equals(uri.getPath())) {
            // getQueryParameter gives null when the link has no code_hash, and that null is passed
            // on as it is.
            SakashoFacebookWithBrowser.callCreatePlayerFromFacebookAfterOAuth(uri.getQueryParameter("code_hash"));
        } else if ("/linkage".equals(uri.getPath())) {
            SakashoFacebookWithBrowser.callLinkWithFacebookAfterOAuth(uri.getQueryParameter("code_hash"));
        }
    }

    /**
     * The link of a VIEW intent to the given callback host, else null.
     */
    private static Uri callbackUri(Intent intent, String host) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return null;
        }
        Uri uri = intent.getData();
        return host.equals(uri.getHost()) ? uri : null;
    }
}
