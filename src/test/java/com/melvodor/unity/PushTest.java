/*
 * Exercises the push-notification side of the Unity bridge under Robolectric. Most checks call a
 * named bridge method with UnityHost.call, wait on its numbered callback with await, then check
 * the status code or the request that comes back echoed as JSON. setUp starts the host and creates
 * a player before every test, so each later call runs with a player, and tearDown finishes the
 * system afterwards. The remaining checks feed intents straight into the broadcast receiver and
 * the host activity, then read back the posted notifications, listener calls, stored preferences
 * and forwarded service intents.
 */
package com.melvodor.unity;

import static com.unity3d.player.UnityHost.await;
import static com.unity3d.player.UnityHost.call;
import static com.unity3d.player.UnityHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityHost;

import java.util.ArrayList;
import java.util.List;

import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

import unnamed.PushNotifications;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push notifications (issue "Push notifications"): FCM and GCM calls, the receiver, the launch flags. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric's application, used for the package name, the notification manager and the
     * shared preferences that the code under test writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        UnityHost.start();
        call("sakashoUserTokenCreatePlayer", 1, "{}");
        // Callback id 1 is taken by player creation, which is why every test numbers its own
        // callbacks from 2; a callback string is the status, one space, then the body.
        assertTrue(await(1).startsWith("200 "));
    }

    @After
    public void tearDown() throws Exception {
        call("sakashoSystemFinish");
    }

    /** Calls a bridge method and returns what Unity got for the callback: the status, then the JSON. */
    private static String[] result(String method, int callbackId, String json) throws Exception {
        call(method, callbackId, json);
        // Splits on the first space only, so [0] is the status such as "200" or "602" and [1] is
        // the whole body even when it contains spaces; "200 " gives an empty [1].
        return await(callbackId).split(" ", 2);
    }

    /** The echo of a request as Unity got it: "METHOD path body". */
    private static String echo(String[] result) throws Exception {
        JSONObject answer = new JSONObject(result[1]);
        // optJSONObject yields null for a missing or non-object body, and concatenation prints
        // that as "null", which is why GET and DELETE echoes end in " null".
        return answer.getString("method") + " " + answer.getString("path") + " " + answer.optJSONObject("body");
    }

    @Test
    public void fcmReadsAcceptsBlocksAndSendsTokens() throws Exception {
        assertEquals("GET /v1/fcm_push_notification/@me/fcm_tokens null", echo(result("sakashoFCMPushNotificationGetFCMTokens", 2, "{}")));
        assertEquals("POST /v1/fcm_push_notification/fcm_token {\"fcm_token\":\"t:1\"}",
                echo(result("sakashoFCMPushNotificationAcceptPushNotification", 3, "{\"fcm_token\":\"t:1\"}")));
        // The token t:1/a is encoded as one path segment, ':' as %3A and '/' as %2F; block reads
        // the camelCase key fcmToken while accept reads fcm_token.
        assertEquals("DELETE /v1/fcm_push_notification/fcm_token/t%3A1%2Fa null",
                echo(result("sakashoFCMPushNotificationBlockPushNotification", 4, "{\"fcmToken\":\"t:1/a\"}")));
        // Keys are renamed to the server's names (iOSBadgeNumber to badge, androidChannelId to
        // channel_id), the empty iOSSoundPath is dropped, and the extras string is parsed into an
        // object.
        assertEquals("POST /v1/fcm_push_notification {\"recipient_ids\":[1,2],\"message\":\"hi\",\"badge\":3,\"channel_id\":\"c\",\"extras\":{\"k\":1}}",
                echo(result("sakashoFCMPushNotificationSendPushNotification", 5,
                        "{\"recipientIds\":[1,2],\"message\":\"hi\",\"iOSBadgeNumber\":3,\"iOSSoundPath\":\"\",\"androidChannelId\":\"c\",\"extras\":\"{\\\"k\\\":1}\"}")));
        // A send without recipientIds and an accept with an empty token both fail locally with
        // 602.
        assertEquals("602", result("sakashoFCMPushNotificationSendPushNotification", 6, "{\"message\":\"hi\"}")[0]);
        assertEquals("602", result("sakashoFCMPushNotificationAcceptPushNotification", 7, "{\"fcm_token\":\"\"}")[0]);
    }

    @Test
    public void gcmRegistersTheDeviceTokenOfTheSenderAndSends() throws Exception {
        String token = "/v1/push_notification/device_token";
        // The expected registration id is the package name, a colon, then the sender name.
        String registrationId = app.getPackageName() + ":standin-sender";
        call("sakashoPushNotificationAcceptPushNotifications", 2, "{}");
        assertEquals("POST " + token + " {\"device_token\":\"" + registrationId + "\"}", echo(await(2).split(" ", 2)));
        assertEquals("{\"is_accepted\":1}", result("sakashoPushNotificationGetPushNotificationStatus", 3, "{}")[1]);
        call("sakashoPushNotificationAcceptPushNotifications", 4, "{}");
        // Accepting a second time answers status 200 with an empty body.
        assertEquals("200 ", await(4));
        assertEquals("DELETE " + token + "/" + registrationId.replace(":", "%3A") + " null",
                echo(result("sakashoPushNotificationBlockPushNotifications", 5, "{}")));
        // The status follows the last accept or block: 1 after accepting, 0 after blocking.
        assertEquals("{\"is_accepted\":0}", result("sakashoPushNotificationGetPushNotificationStatus", 6, "{}")[1]);

        // Recipient ids [1,2] become the single string "1,2", timeToLive and androidMessageTitle
        // are renamed, and the empty androidCollapseKey is left out.
        assertEquals("POST /v1/push_notification {\"recipient_id\":\"1,2\",\"message\":\"m\",\"time_to_live\":5,\"extras\":{\"a\":1},\"message_title\":\"t\"}",
                echo(result("sakashoPushNotificationSendPushNotification", 7,
                        "{\"recipientIds\":[1,2],\"message\":\"m\",\"timeToLive\":5,\"androidMessageTitle\":\"t\",\"androidCollapseKey\":\"\",\"extras\":\"{\\\"a\\\":1}\"}")));
        assertEquals("POST /v1/push_notification {\"recipient_id\":\"@friends\",\"message\":\"f\"}",
                echo(result("sakashoPushNotificationSendPushNotificationToFriends", 8, "{\"message\":\"f\"}")));
        // Unlike the empty sound path and collapse key above, an empty iOSCategory is kept as
        // category "".
        assertEquals("POST /v1/push_notification {\"recipient_id\":\"@all\",\"message\":\"a\",\"category\":\"\"}",
                echo(result("sakashoPushNotificationSendPushNotificationToAllUsers", 9, "{\"message\":\"a\",\"iOSCategory\":\"\"}")));

        // These calls return 0 at once and take no callback, hence id 0; importance 3 is
        // NotificationManager.IMPORTANCE_DEFAULT.
        assertEquals(0, call("sakashoPushNotificationCreateNotificationChannel", 0, "{\"id\":\"ch\",\"name\":\"News\",\"importance\":3}"));
        assertEquals("News", app.getSystemService(NotificationManager.class).getNotificationChannel("ch").getName());
        assertEquals(0, call("sakashoPushNotificationSetPushNotificationDeviceTokenInternal", 0, "{\"deviceToken\":\"d\"}"));
        assertEquals(0, call("sakashoPushNotificationRegisterPushNotificationSettings", 0, "{}"));
    }

    @Test
    public void atMostAThousandRecipientsAndObjectExtrasAreSent() throws Exception {
        StringBuilder ids = new StringBuilder("1");
        // Builds the ids 1 to 1000, so the limit is inclusive: exactly 1000 recipients pass, and
        // appending 1001 is refused.
        for (int i = 2; i <= 1000; i++) ids.append(',').append(i);
        assertEquals("200", result("sakashoPushNotificationSendPushNotification", 2, "{\"recipientIds\":[" + ids + "],\"message\":\"m\"}")[0]);
        assertEquals("602", result("sakashoPushNotificationSendPushNotification", 3, "{\"recipientIds\":[" + ids + ",1001],\"message\":\"m\"}")[0]);
        // Extras must parse as JSON, so the text "not json" fails with 602.
        assertEquals("602", result("sakashoPushNotificationSendPushNotificationToAllUsers", 4, "{\"message\":\"m\",\"extras\":\"not json\"}")[0]);
    }

    /**
     * A null collapseKey still puts the extra, with a null value.
     */
    private static Intent push(String message, String collapseKey) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
                .putExtra("message_title", "title").putExtra("collapse_key", collapseKey).putExtra("extras", "{\"k\":1}");
    }

    @Test
    public void theReceiverStoresTheRegistrationAndPostsMessages() throws Exception {
        // Pausing sends the app to the background, where received messages are posted as
        // notifications.
        call("sakashoSystemPause");
        SakashoPushNotificationReceiver receiver = new SakashoPushNotificationReceiver();
        // The registration id stored from this broadcast, reg-9, replaces the package-based id in
        // the next accept.
        receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-9"));
        call("sakashoPushNotificationAcceptPushNotifications", 2, "{}");
        assertTrue(echo(await(2).split(" ", 2)).endsWith("{\"device_token\":\"reg-9\"}"));

        // "one" and "two" share the collapse key "news", so "two" replaces "one";
        // "do_not_collapse" and a null key each get their own notification, leaving three.
        receiver.onReceive(app, push("one", "news"));
        receiver.onReceive(app, push("two", "news"));
        receiver.onReceive(app, push("three", "do_not_collapse"));
        receiver.onReceive(app, push("four", null));
        // Lets posting finish before the notification manager is read.
        idle(100);
        List<String> texts = new ArrayList<String>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TEXT));
        }
        // Posting order is not asserted, so the texts are sorted first; natural order gives four,
        // three, two.
        texts.sort(null);
        assertEquals("[four, three, two]", texts.toString());

        final List<String> taps = new ArrayList<String>();
        SakashoPushNotification.setListener(new SakashoPushNotification.PushNotificationListener() {
            public void onForegroundReceived(Context context, SakashoPushNotificationPayload p) {
                taps.add("in front " + p.getMessage());
            }
            public void onBackgroundReceived(Context context, SakashoPushNotificationPayload p) {
                taps.add("received " + p.getMessage());
            }
            public void onNewIntent(SakashoPushNotificationPayload p) {
                taps.add("tapped " + p.getMessage() + " " + p.getExtras());
            }
        });
        // "five" arrives while paused and reaches onBackgroundReceived; "six" arrives after resume
        // and reaches onForegroundReceived.
        receiver.onReceive(app, push("five", null));
        call("sakashoSystemResume");
        receiver.onReceive(app, push("six", null));
        call("sakashoSystemPause");
        Intent tap = new Intent(SakashoPushNotificationReceiver.getTapEvent()).putExtra("message", "five").putExtra("extras", "{}");
        SakashoPushNotification.onNewIntent(tap);
        // The same tap with FLAG_ACTIVITY_NEW_TASK added produces no second "tapped" entry in the
        // expected list.
        SakashoPushNotification.onNewIntent(new Intent(tap).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        PushNotifications.setNotificationListener(null);
        assertEquals("[received five, in front six, tapped five {}]", taps.toString());
    }

    @Test
    public void theHostKeepsTheLaunchFlagsAndForwardsNewIntents() throws Exception {
        // setup drives the activity through create, start and resume with a launch intent marked
        // as coming from a remote notification.
        ActivityController<MelvodorUnityActivity> host = Robolectric.buildActivity(MelvodorUnityActivity.class,
                new Intent(app, MelvodorUnityActivity.class).putExtra("startfrom", "remote").putExtra("notificationData", "{\"n\":1}")).setup();
        SharedPreferences prefs = app.getSharedPreferences("com.melvodor.unity", 0);
        // Each default passed is the opposite of the expected value, so the check proves every key
        // was written.
        assertEquals("true false {\"n\":1}", prefs.getBoolean("startFromRemoteNotification", false) + " "
                + prefs.getBoolean("startFromLocalNotification", true) + " " + prefs.getString("notificationData", null));

        // A new intent marked "local" flips both flags, and its gcm.n.* extra makes the host
        // forward it to Firebase's MessageForwardingService.
        host.newIntent(new Intent().putExtra("startfrom", "local").putExtra("gcm.n.title", "t"));
        assertEquals("false true", prefs.getBoolean("startFromRemoteNotification", true) + " " + prefs.getBoolean("startFromLocalNotification", false));
        Intent forwarded = shadowOf(app).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        // The forwarded intent carries the RECEIVE action and keeps the title extra.
        assertEquals("com.google.android.c2dm.intent.RECEIVE t", forwarded.getAction() + " " + forwarded.getStringExtra("gcm.n.title"));
    }
}
