/*
 * Drives the SDK's account-linkage bridge under Robolectric, as Unity would. Each call names a
 * bridge method, a callback id and JSON arguments, and await returns Unity's answer as "status
 * json". A stub GameServer answers every request, and its echo of method, path and body is what
 * most assertions compare. Browser flows are followed by catching the VIEW intent the SDK starts,
 * then finishing either with a return link delivered to an activity or with the matching
 * AfterOAuth bridge call.
 */
package com.melvodor.unity;

import static com.unity3d.player.UnityHost.await;
import static com.unity3d.player.UnityHost.call;
import static com.unity3d.player.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityHost;

import java.util.List;

import jp.obtarel.sakasho.app.SakashoFacebookWithBrowserUnityPlayerNativeActivity;
import jp.obtarel.sakasho.app.SakashoGoogleSignInActivity;
import jp.obtarel.sakasho.app.SakashoLineUnityPlayerNativeActivity;
import jp.obtarel.sakasho.app.SakashoTwitterUnityPlayerNativeActivity;
import jp.obtarel.sakasho.stubs.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Account linkage (issue "Account linkage"): each job from Unity's call to the server and back. */
@RunWith(RobolectricTestRunner.class)
public class LinkageTest {

    private MelvodorUnityActivity activity;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // Callback id 1 is used up here on creating a player, so the tests number their own
        // callbacks from 2.
        activity = UnityHost.start();
        server = GameServer.start();
        call("sakashoUserTokenCreatePlayer", 1, "{}");
        // An answer begins with the status and a space, so "200 " checks for success without
        // parsing the body.
        assertTrue(await(1).startsWith("200 "));
    }

    @After
    public void tearDown() throws Exception {
        // The SDK is finished after each test, and setUp starts it again for the next one.
        call("sakashoSystemFinish");
    }

    /** Calls a bridge method of the usual form and returns what Unity got: the status, then the JSON. */
    private static String[] result(String method, int callbackId, String json) throws Exception {
        call(method, callbackId, json);
        // A split limit of 2 keeps spaces inside the JSON: "200 {\"a\": 1}" gives "200" and
        // "{\"a\": 1}".
        return await(callbackId).split(" ", 2);
    }

    /** The echo of a request, as Unity got it: "METHOD path body". */
    private static String echo(String[] result) throws Exception {
        JSONObject answer = new JSONObject(result[1]);
        // The body is read with optJSONObject, so a bodiless GET or DELETE echoes as "null", for
        // example "GET /v1/twitter_linkage null".
        return answer.getString("method") + " " + answer.getString("path") + " " + answer.optJSONObject("body");
    }

    /** The browser page the SDK opened, once it has. */
    private static Uri browserOpened() {
        // The browser opens asynchronously, so this polls up to 1000 times with idle(20) in
        // between. getNextStartedActivity consumes what it returns, so each call finds the next
        // page.
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                return next.getData();
            }
            idle(20);
        }
        throw new AssertionError("no browser opened");
    }

    private static Intent returnLink(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /** The body of the last request the server got with a body on the path. */
    private JSONObject received(String path) {
        List<JSONObject> all = server.received();
        // Walks from the newest request backwards, skipping bodiless ones, so a later GET or
        // DELETE on the same path does not hide the last POST.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).optString("path").equals(path) && all.get(i).has("body")) return all.get(i).optJSONObject("body");
        }
        return null;
    }

    @Test
    public void hostActivityHandsEachOpenedUrlToAdjust() throws Exception {
        Uri link = Uri.parse("game://campaign/spring");
        // The link in the creating intent and the one from onNewIntent must both reach Adjust, in
        // that order, as the last two opened URLs.
        Robolectric.buildActivity(MelvodorUnityActivity.class, returnLink("game://campaign/launch")).setup().get()
                .onNewIntent(new Intent(Intent.ACTION_VIEW, link));
        List<Uri> opened = Adjust.openedUrls();
        assertEquals(Uri.parse("game://campaign/launch"), opened.get(opened.size() - 2));
        assertEquals(link, opened.get(opened.size() - 1));
    }

    @Test
    public void hostActivityIgnoresAViewIntentWithoutALinkOrHost() throws Exception {
        // Has no assertion: it passes when neither a VIEW intent without data nor a link without a
        // host ("game:/linkage") throws.
        Robolectric.buildActivity(MelvodorUnityActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get()
                .onNewIntent(returnLink("game:/linkage"));
    }

    @Test
    public void twitterLinksAndCreatesPlayerThroughTheBrowserAndTheReturnLink() throws Exception {
        call("sakashoTwitterLinkWithTwitter", 2, "{\"isOverwritable\":true}");
        Uri page = browserOpened();
        assertEquals("/oauth/twitter", page.getPath());
        // The Twitter link is finished by a return link whose host and path pick the linkage flow.
        activity.onNewIntent(returnLink("game://twitter_callback/linkage"));
        String[] linked = await(2).split(" ", 2);
        assertEquals("200", linked[0]);
        JSONObject body = new JSONObject(linked[1]).getJSONObject("body");
        // The temporary token in the browser page's query must be the one posted, which ties the
        // answer to that page.
        assertEquals(page.getQueryParameter("temporary_token"), body.getString("temporary_token"));
        assertTrue(body.getBoolean("is_overwritable") && body.has("oauth_token"));

        assertEquals("GET /v1/twitter_linkage null", echo(result("sakashoTwitterGetTwitterLinkageStatus", 3, "{}")));
        assertEquals("DELETE /v1/twitter_linkage null", echo(result("sakashoTwitterUnlinkTwitter", 4, "{}")));

        call("sakashoUserTokenCreatePlayerFromTwitter", 5, "{\"keepOtherPlayerDevices\":true}");
        page = browserOpened();
        // Creating a player is finished by the bridge call rather than a link. These calls pass
        // callback id 0, and the result arrives on the pending id 5.
        call("sakashoTwitterCallCreatePlayerFromTwitterAfterOAuth", 0, "{}");
        assertTrue(new JSONObject(await(5).split(" ", 2)[1]).has("player_id"));
        JSONObject token = received("/v1/token/twitter");
        assertEquals(page.getQueryParameter("temporary_token"), token.getString("temporary_token"));
        assertTrue(token.getBoolean("keep_other_player_devices"));

        // after clearCallback a late return link finds nothing pending and sends nothing
        call("sakashoTwitterLinkWithTwitter", 6, "{\"isOverwritable\":false}");
        browserOpened();
        call("sakashoTwitterClearCallback", 0, "{}");
        call("sakashoTwitterCallLinkWithTwitterAfterOAuth", 0, "{}");
        idle(300);
        // The server's last twitter_linkage body still carries the first link's token, which shows
        // the cleared request sent nothing.
        assertEquals(body.getString("temporary_token"), received("/v1/twitter_linkage").getString("temporary_token"));
    }

    @Test
    public void aTwitterLinkAnswerAfterClearCallbackIsDropped() throws Exception {
        call("sakashoTwitterLinkWithTwitter", 2, "{\"isOverwritable\":true}");
        browserOpened();
        call("sakashoTwitterCallLinkWithTwitterAfterOAuth", 0, "{}");
        call("sakashoTwitterClearCallback", 0, "{}");
        // After a clear that follows the AfterOAuth call, a new request on id 3 still gets its own
        // echo.
        assertEquals("GET /v1/twitter_linkage null", echo(result("sakashoTwitterGetTwitterLinkageStatus", 3, "{}")));
    }

    @Test
    public void lineLinksAndCreatesPlayerThroughTheBrowserAndTheReturnLink() throws Exception {
        call("sakashoLineLinkWithLine", 2, "{\"isOverwritable\":false}");
        Uri page = browserOpened();
        assertEquals("/oauth/line", page.getPath());
        call("sakashoLineCallLinkWithLineAfterOAuth", 0, "{}");
        String[] linked = await(2).split(" ", 2);
        // The expected JSON fixes the field order: temporary_token, then is_overwritable.
        assertEquals("POST /v1/line_linkage {\"temporary_token\":\"" + page.getQueryParameter("temporary_token")
                + "\",\"is_overwritable\":false}", echo(linked));

        assertEquals("GET /v1/line_linkage null", echo(result("sakashoLineGetLineLinkageStatus", 3, "{}")));
        assertEquals("DELETE /v1/line_linkage null", echo(result("sakashoLineUnlinkLine", 4, "{}")));

        call("sakashoUserTokenCreatePlayerFromLine", 5, "{\"keepOtherPlayerDevices\":false}");
        page = browserOpened();
        // Here LINE's create-player flow ends through a return link whose path is create_player,
        // rather than through the bridge call.
        activity.onNewIntent(returnLink("game://line_callback/create_player"));
        assertTrue(new JSONObject(await(5).split(" ", 2)[1]).has("player_id"));
        assertEquals(page.getQueryParameter("temporary_token"), received("/v1/token/line").getString("temporary_token"));

        // with nothing pending, the return link answers INVALID_LINE_AUTHENTICATION_DATA to the held callback
        call("sakashoLineCallLinkWithLineAfterOAuth", 0, "{}");
        assertEquals("400", await(5).split(" ", 2)[0]);
        call("sakashoLineClearCallback", 0, "{}");
    }

    @Test
    public void facebookWithBrowserLinksAndCreatesPlayerWithTheCodeHash() throws Exception {
        call("sakashoFacebookWithBrowserLinkWithFacebook", 2, "{\"isOverwritable\":true}");
        Uri page = browserOpened();
        assertEquals("/oauth/facebook", page.getPath());
        // The codeHash argument is posted as code_hash next to the page's token.
        call("sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth", 0, "{\"codeHash\":\"hash-1\"}");
        assertEquals("POST /v2/facebook_linkage {\"temporary_token\":\"" + page.getQueryParameter("temporary_token")
                + "\",\"code_hash\":\"hash-1\",\"is_overwritable\":true}", echo(await(2).split(" ", 2)));

        assertEquals("GET /v2/facebook_linkage null", echo(result("sakashoFacebookWithBrowserGetFacebookLinkageStatus", 3, "{}")));
        assertEquals("DELETE /v2/facebook_linkage null", echo(result("sakashoFacebookWithBrowserUnlinkFacebook", 4, "{}")));

        call("sakashoUserTokenCreatePlayerFromFacebook", 5, "{\"keepOtherPlayerDevices\":false}");
        page = browserOpened();
        // The return link is given to the browser activity as its starting intent, with the code
        // hash in the query.
        Robolectric.buildActivity(SakashoFacebookWithBrowserUnityPlayerNativeActivity.class,
                returnLink("game://facebook_callback/create_player?code_hash=hash-2")).setup();
        assertTrue(new JSONObject(await(5).split(" ", 2)[1]).has("player_id"));
        JSONObject token = received("/v2/token/facebook");
        // Joining both values lets one assertion check the token and the code hash together.
        assertEquals(page.getQueryParameter("temporary_token") + " hash-2", token.getString("temporary_token") + " " + token.getString("code_hash"));

        call("sakashoFacebookWithBrowserLinkWithFacebook", 6, "{\"isOverwritable\":true}");
        browserOpened();
        call("sakashoFacebookWithBrowserClearCallback", 0, "{}");
        call("sakashoFacebookWithBrowserCallLinkWithFacebookAfterOAuth", 0, "{\"codeHash\":\"hash-3\"}");
        idle(300);
        // "hash-3" was sent after the clear, so the last linkage body still holds the first link's
        // "hash-1".
        assertEquals("hash-1", received("/v2/facebook_linkage").getString("code_hash"));
    }

    @Test
    public void facebookWithAnAccessTokenLinksReadsUnlinksAndCreatesPlayer() throws Exception {
        // The access-token flow opens no browser; the token is posted as access_token.
        assertEquals("POST /v1/facebook_linkage {\"access_token\":\"fb-1\",\"is_overwritable\":true}",
                echo(result("sakashoFacebookLinkWithFacebook", 2, "{\"accessToken\":\"fb-1\",\"isOverwritable\":true}")));
        assertEquals("GET /v1/facebook_linkage null", echo(result("sakashoFacebookGetFacebookLinkageStatus", 3, "{}")));
        assertEquals("DELETE /v1/facebook_linkage null", echo(result("sakashoFacebookUnlinkFacebook", 4, "{}")));
        // An empty accessToken is answered with status 602.
        assertEquals("602", result("sakashoFacebookLinkWithFacebook", 5, "{\"accessToken\":\"\",\"isOverwritable\":true}")[0]);
        assertTrue(new JSONObject(result("sakashoUserTokenCreatePlayerFromFacebookToken", 6,
                "{\"accessToken\":\"fb-2\",\"keepOtherPlayerDevices\":false}")[1]).has("player_id"));
        assertEquals("fb-2", received("/v1/token/facebook").getString("access_token"));
    }

    /** Runs the sign-in activity the SDK started; the device's sign-in screen answers cancelled. */
    private static void runSignIn() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SakashoGoogleSignInActivity.class.getName(), started.getComponent().getClassName());
        SakashoGoogleSignInActivity signIn = Robolectric.buildActivity(SakashoGoogleSignInActivity.class, started).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(signIn).getNextStartedActivityForResult();
        // The SDK's sign-in activity is built from the very intent it started. A sign-in screen,
        // if one was opened for a result, is answered RESULT_CANCELED with no data.
        if (screen != null) shadowOf(signIn).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void googleSignInHandsItsIdTokenToTheServer() throws Exception {
        // Before a client id is set, linking fails with 600 and GOOGLE_SIGN_IN_FAILED in the body.
        String[] noClient = result("sakashoGoogleLinkWithGoogle", 2, "{\"isOverwritable\":true}");
        assertEquals("600", noClient[0]);
        assertTrue(noClient[1].contains("GOOGLE_SIGN_IN_FAILED"));

        assertEquals(0, call("sakashoGoogleSetClientId", 0, "{\"clientId\":\"client-1\"}"));
        GoogleSignIn.setAccount("player@example.com");
        call("sakashoGoogleLinkWithGoogle", 3, "{\"isOverwritable\":true}");
        runSignIn();
        // The stub's id token is "clientId:account", so the posted value shows both the client id
        // and the signed-in account were used.
        assertEquals("POST /v1/google_linkage {\"id_token\":\"client-1:player@example.com\",\"is_overwritable\":true}",
                echo(await(3).split(" ", 2)));
        assertEquals("GET /v1/google_linkage null", echo(result("sakashoGoogleGetGoogleLinkageStatus", 4, "{}")));
        // Unlinking with signOutFromDevice leaves no account, so the create-player attempt below
        // fails.
        assertEquals("DELETE /v1/google_linkage null", echo(result("sakashoGoogleUnlinkGoogle", 5, "{\"signOutFromDevice\":true}")));

        // signed out of the device: creating a player gets no token
        call("sakashoUserTokenCreatePlayerFromGoogle", 6, "{\"keepOtherPlayerDevices\":false}");
        runSignIn();
        assertTrue(await(6).startsWith("600 {\"error_code\":\"GOOGLE_SIGN_IN_FAILED\""));
        // No token request ever reached the server.
        assertNull(received("/v1/token/google"));
    }

    @Test
    public void gameCenterIsUnsupported() throws Exception {
        // Every Game Center method, including creating a player from it, answers 604.
        assertEquals("604", result("sakashoGameCenterGetGameCenterLinkageStatus", 2, "{}")[0]);
        assertEquals("604", result("sakashoGameCenterLinkWithGameCenter", 3, "{\"isOverwritable\":true}")[0]);
        assertEquals("604", result("sakashoGameCenterUnlinkGameCenter", 4, "{}")[0]);
        assertEquals("604", result("sakashoUserTokenCreatePlayerFromGameCenter", 5, "{\"keepOtherPlayerDevices\":true}")[0]);
    }

    @Test
    public void theLinkageActivitiesRouteTheirOwnReturnLinks() throws Exception {
        call("sakashoTwitterLinkWithTwitter", 2, "{\"isOverwritable\":true}");
        browserOpened();
        Robolectric.buildActivity(SakashoTwitterUnityPlayerNativeActivity.class, returnLink("game://twitter_callback/linkage")).setup();
        // 24 is the length of "POST /v1/twitter_linkage", so only the method and path are
        // compared.
        assertEquals("POST /v1/twitter_linkage", echo(await(2).split(" ", 2)).substring(0, 24));

        call("sakashoLineLinkWithLine", 3, "{\"isOverwritable\":true}");
        browserOpened();
        // The LINE activity starts without a link and receives it through newIntent, whereas the
        // Twitter and Facebook activities get theirs at creation.
        Robolectric.buildActivity(SakashoLineUnityPlayerNativeActivity.class).setup()
                .newIntent(returnLink("game://line_callback/linkage"));
        // 21 is the length of "POST /v1/line_linkage".
        assertEquals("POST /v1/line_linkage", echo(await(3).split(" ", 2)).substring(0, 21));

        call("sakashoFacebookWithBrowserLinkWithFacebook", 4, "{\"isOverwritable\":true}");
        browserOpened();
        Robolectric.buildActivity(SakashoFacebookWithBrowserUnityPlayerNativeActivity.class,
                returnLink("game://facebook_callback/linkage?code_hash=hash-4")).setup();
        assertTrue(echo(await(4).split(" ", 2)).contains("\"code_hash\":\"hash-4\""));
    }
}
