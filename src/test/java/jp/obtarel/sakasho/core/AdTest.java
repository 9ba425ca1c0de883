/*
 * Tests the ad and analytics reporting bridge against a local GameServer stub. Each test calls
 * bridge methods, then polls the stub's request log for JSON-RPC calls on /jsonrpc and event posts
 * on /ad-event/, and checks their bodies, answers and side effects. The reporter keeps a
 * first-launch flag and a resend queue in shared preferences, so tests read or clear those files
 * to observe and steer it. Sending is asynchronous, so every wait has a 30-second deadline and
 * idles the looper in 20 ms steps.
 */
package jp.obtarel.sakasho.core;

import static com.unity3d.player.UnityHost.await;
import static com.unity3d.player.UnityHost.call;
import static com.unity3d.player.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.unity3d.player.UnityHost;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.api.SakashoAd;
import jp.obtarel.sakasho.app.SakashoAdUnityPlayerNativeActivity;
import jp.obtarel.sakasho.stubs.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Preference file names and a key the event reporter writes: the resend queue file, the key in
     * it holding queued events, and the file holding the isFirstLaunch flag.
     */
    private static final String QUEUE = "jp.obtarel.sakasho.core.ad.AdEventReporter.v6ResendEventQueue";
    private static final String QUEUED_EVENTS = "jp.obtarel.sakasho.core.ad.AdEventReporter.resendEventQueue.events";
    private static final String LAUNCHED = "jp.obtarel.sakasho.core.ad.AdEventReporter.sentLaunchEvents";

    private GameServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The returned activity's shadow records started activities, and its preferences are the
        // files the reporter writes.
        activity = UnityHost.start();
        server = GameServer.start();
        call("sakashoUserTokenCreatePlayer", 1, "{}");
        assertTrue(await(1).startsWith("200 "));
    }

    @After
    public void tearDown() throws Exception {
        call("sakashoSystemFinish");
    }

    /** Waits until the server has answered n requests on the path (the JSON-RPC or the event host); returns them. */
    private List<JSONObject> answered(String path, int n) {
        // Returns once n answered requests are seen or the deadline passes; on timeout it returns
        // fewer, so a caller's get() fails instead of hanging, and n = 0 returns whatever is
        // answered right away.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            List<JSONObject> got = new ArrayList<JSONObject>();
            for (JSONObject r : server.received()) {
                // Entries without result, error or success are requests still waiting for an
                // answer and are skipped.
                if (r.optString("path").equals(path) && (r.has("result") || r.has("error") || r.has("success"))) got.add(r);
            }
            if (got.size() >= n || System.currentTimeMillis() > end) return got;
            idle(20);
        }
    }

    private static JSONObject event(JSONObject rpc) {
        return rpc.optJSONObject("body").optJSONObject("params").optJSONObject("analytics");
    }

    @Test
    public void launchReportOpensTheTrackingPageUnlessBrowserTrackingIsOff() throws Exception {
        // payloadJson is a string holding JSON; it arrives parsed as the event's payload object.
        call("sakashoAdSendLaunchEvent", 2, "{\"payloadJson\":\"{\\\"campaign\\\":\\\"spring\\\"}\"}");
        JSONObject rpc = answered("/jsonrpc", 1).get(0);
        JSONObject params = rpc.getJSONObject("body").getJSONObject("params");
        assertEquals("app.fireInstall", rpc.getJSONObject("body").getString("method"));
        assertTrue(params.getBoolean("isFirstLaunch"));
        assertEquals("_LAUNCH", event(rpc).getString("event_id"));
        assertEquals("spring", event(rpc).getJSONObject("payload").getString("campaign"));
        String trackingUrl = rpc.getJSONObject("result").getString("trackingUrl"); // the OAuth signature was accepted
        Intent browser = null;
        // Polls the shadow until the browser intent appears or 30 seconds pass.
        for (long end = System.currentTimeMillis() + 30000; browser == null && System.currentTimeMillis() < end; idle(20)) {
            browser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(trackingUrl, browser.getDataString());
        assertFalse(activity.getSharedPreferences(LAUNCHED, Context.MODE_PRIVATE).getBoolean("isFirstLaunch", true));

        // a fresh install again: the server asks for the browser, but browser tracking is off
        activity.getSharedPreferences(LAUNCHED, Context.MODE_PRIVATE).edit().clear().commit();
        call("sakashoAdSendLaunchEventWithoutBrowserTracking", 3, "{\"payloadJson\":\"\"}");
        assertTrue(answered("/jsonrpc", 2).get(1).getJSONObject("result").getBoolean("isLaunchBrowser"));
        // Waits until the flag turns false, which shows the launch answer was handled, so the null
        // check below cannot pass merely because the browser would have opened later.
        for (long end = System.currentTimeMillis() + 30000; activity.getSharedPreferences(LAUNCHED, Context.MODE_PRIVATE)
                .getBoolean("isFirstLaunch", true) && System.currentTimeMillis() < end; ) {
            idle(20);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resumeReportsAreSentWithAndWithoutFox() throws Exception {
        call("sakashoAdSendResumeEvent", 2, "{\"payloadJson\":\"\"}");
        call("sakashoAdSendResumeEventWithFOX", 3, "{\"payloadJson\":\"\"}");
        List<JSONObject> rpcs = answered("/jsonrpc", 2);
        assertEquals(2, rpcs.size());
        for (JSONObject rpc : rpcs) {
            // Resume reports always send isFirstLaunch false.
            assertFalse(rpc.getJSONObject("body").getJSONObject("params").getBoolean("isFirstLaunch"));
            assertEquals("_RESUME", event(rpc).getString("event_id"));
            assertTrue(rpc.has("result"));
        }
    }

    @Test
    public void launchWithConversionSendsTheLaunchEvent() throws Exception {
        call("sakashoAdSendLaunchEventWithFOX", 2, "{\"payloadJson\":\"\"}");
        List<JSONObject> rpcs = answered("/jsonrpc", 1);
        assertEquals("_LAUNCH", event(rpcs.get(0)).getString("event_id"));
        assertTrue(rpcs.get(0).has("result"));
    }

    @Test
    public void customEventIsPostedAndAFailureIsQueued() throws Exception {
        call("sakashoAdSendAnalyticsEvent", 2, "{\"eventId\":\"tutorial_done\",\"payloadJson\":\"{\\\"step\\\":\\\"3\\\"}\"}");
        JSONObject first = answered("/ad-event/", 1).get(0);
        assertTrue(first.getBoolean("success"));
        assertEquals("tutorial_done", first.getJSONObject("body").getString("event_id"));
        assertEquals("3", first.getJSONObject("body").getJSONObject("payload").getString("step"));
        // an id reserved for the SDK falls back to the fixed event
        call("sakashoAdSendAnalyticsEvent", 3, "{\"eventId\":\"_reserved\",\"payloadJson\":\"\"}");
        assertEquals("SAKASHO_FALLBACK_EVENT", answered("/ad-event/", 2).get(1).getJSONObject("body").getString("event_id"));
        // the server rejects an oversized property; the event is queued and sent again with the next call
        String big = new String(new char[300]).replace('\0', 'x');
        call("sakashoAdSendAnalyticsEvent", 4, "{\"eventId\":\"big\",\"payloadJson\":\"{\\\"text\\\":\\\"" + big + "\\\"}\"}");
        JSONObject rejected = answered("/ad-event/", 3).get(2);
        assertFalse(rejected.getBoolean("success"));
        // Waits until the rejected event is stored in the queue, whose entries contain the text
        // ANALYTICS, before the next call triggers the resend.
        for (long end = System.currentTimeMillis() + 30000; !activity.getSharedPreferences(QUEUE, Context.MODE_PRIVATE)
                .getString(QUEUED_EVENTS, "").contains("ANALYTICS") && System.currentTimeMillis() < end; ) {
            idle(20);
        }
        call("sakashoAdSendResumeEvent", 5, "{\"payloadJson\":\"\"}");
        JSONObject resent = answered("/ad-event/", 4).get(3);
        // The same req_id shows that the stored event was sent again rather than a new one
        // created.
        assertEquals(rejected.getJSONObject("body").getString("req_id"), resent.getJSONObject("body").getString("req_id"));
    }

    @Test
    public void resumeThatFailedOfflineIsResentWithItsOwnTimeByTheNextCall() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network means offline, so the resume call below cannot be sent and is queued.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        call("sakashoAdSendResumeEvent", 2, "{\"payloadJson\":\"\"}");
        // Taken after the offline call, so a client_ts no later than this shows the resent event
        // kept its original time.
        long wentOnline = System.currentTimeMillis();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With n = 0 this returns at once, and the empty list shows nothing reached /jsonrpc while
        // offline.
        assertEquals(0, answered("/jsonrpc", 0).size());
        // This call sends the queued resume on /jsonrpc and posts its own event on /ad-event/.
        call("sakashoAdSendAnalyticsEvent", 3, "{\"eventId\":\"stage_clear\",\"payloadJson\":\"\"}");
        JSONObject resent = event(answered("/jsonrpc", 1).get(0));
        assertEquals("_RESUME", resent.getString("event_id"));
        assertTrue(resent.getLong("client_ts") <= wentOnline);
        assertEquals("stage_clear", answered("/ad-event/", 1).get(0).getJSONObject("body").getString("event_id"));
    }

    @Test
    public void launchUrlIsSentWithTheNextEvents() throws Exception {
        // Setting a URL, either through a bridge call or SakashoAd, replaces the stored one, and
        // the next event reports it as launch_url.
        call("sakashoAdSetLaunchURL", 2, "{\"url\":\"sakasho://open?from=mail\"}");
        call("sakashoAdSendResumeEvent", 3, "{\"payloadJson\":\"\"}");
        assertEquals("sakasho://open?from=mail", event(answered("/jsonrpc", 1).get(0)).getString("launch_url"));
        call("sakashoAdSetLaunchURLWithFOX", 4, "{\"url\":\"sakasho://open?from=fox\"}");
        call("sakashoAdSendResumeEvent", 5, "{\"payloadJson\":\"\"}");
        assertEquals("sakasho://open?from=fox", event(answered("/jsonrpc", 2).get(1)).getString("launch_url"));
        SakashoAd.setLaunchURL("sakasho://open?from=api");
        call("sakashoAdSendResumeEvent", 6, "{\"payloadJson\":\"\"}");
        assertEquals("sakasho://open?from=api", event(answered("/jsonrpc", 3).get(2)).getString("launch_url"));
    }

    @Test
    public void deviceIdIsTheSameOnEachCall() throws Exception {
        call("sakashoAdGetDUID", 2, "{}");
        String first = await(2);
        call("sakashoAdGetDUID", 3, "{}");
        assertEquals(first, await(3));
        // The duid is 36 characters of lowercase hex digits and hyphens, the length of a textual
        // UUID.
        assertTrue(first.matches("200 \\{\"duid\":\"[0-9a-f-]{36}\"\\}"));
    }

    @Test
    public void sdkSampleActivityKeepsTheLatestIntent() {
        ActivityController<SakashoAdUnityPlayerNativeActivity> controller =
                Robolectric.buildActivity(SakashoAdUnityPlayerNativeActivity.class).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sakasho://open?from=push")));
        // getIntent returns the newer VIEW intent, so the activity replaces its intent on
        // newIntent.
        assertEquals("sakasho://open?from=push", controller.get().getIntent().getDataString());
    }
}
