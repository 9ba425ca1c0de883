/*
 * Broadcast receiver for legacy GCM intents. Registration broadcasts store the registration id
 * through PushRegistration. Message broadcasts go to a listener, as foreground or background
 * depending on the static active flag. The listener and the flag are static, shared by every
 * receiver instance and set from outside through setListener and setActive; a PushNotifier is
 * installed lazily when no listener was set. Notification taps come back through onNewIntent,
 * which passes them to the same listener.
 */
package jp.obtarel.sakasho.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import unnamed.PushNotifier;
import unnamed.PushRegistration;

/**
 * プッシュ通知リシーバ<br>
 * プッシュ通知のコールバックを受け、プッシュ通知の収集を行う<br>
 */
public final class SakashoPushNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "SakashoPushNotificationReceiver";

    /**
     * Standard GCM/C2DM action names that route an incoming broadcast to registration or message
     * handling.
     */
    private static final String REGISTRATION_ACTION_TYPE = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String MESSAGE_ACTION_TYPE = "com.google.android.c2dm.intent.RECEIVE";

    public static final int C2DM_BASE_RECEIVER_NOTIFICATION_ID = 1;

    /**
     * プッシュ通知処理System内容をアプリ上に通知するためのBroadcastで使用するアクションを返却する<br>
     *
     * @return broadcast action
     */
    public static String getBroadcastAction() {
        // Built from the canonical class name, giving
        // jp.obtarel.sakasho.app.SakashoPushNotificationReceiver.Result, so the action is tied to
        // this class.
        return SakashoPushNotificationReceiver.class.getCanonicalName() + ".Result";
    }

    /**
     * Pushのタップを検知するBroadcastIntentのActionタイプ
     *
     * @return Tapイベントを受信したことを示すIntentタイプ
     */
    public static String getTapEvent() {
        return SakashoPushNotificationReceiver.class.getCanonicalName() + ".ACTION_TAP_ON_NOTIFICATION_AREA";
    }

    /**
     * Volatile so that a value written by setActive is seen by onReceive running on another
     * thread.
     */
    private static volatile boolean active = false;

    @Override
    public final void onReceive(Context context, Intent intent) {
        new StringBuilder("Received Intent: ").append(intent.toString());
        new StringBuilder("Received Intent type: ").append(intent
                .getAction());
        // Registration and message intents are told apart by action; any other action is ignored.
        if (intent.getAction().equals(REGISTRATION_ACTION_TYPE)) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals(MESSAGE_ACTION_TYPE)) {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // The message type, not the action, decides among send errors, deleted-message notices
            // and real messages; only real messages reach the listener, and an empty extras bundle
            // stops all three.
            String messageType = gcm.getMessageType(intent);
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    new StringBuilder("MESSAGE_TYPE_SEND_ERROR extras: ").append(extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    String deletedNumber = extras
                            .getString(GoogleCloudMessaging.MESSAGE_TYPE_DELETED);
                    new StringBuilder("deleted Intent, number: ").append(deletedNumber);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    handleMessage(context, intent);
                }
            }
        }
    }

    /**
     * Shared by all receiver instances; stays null until setListener or the first message installs
     * a PushNotifier.
     */
    private static Listener _listener = null;

    /**
     * 通知の受信結果に対し自身の処理を行うリスナをセットする<br>
     *
     * @param listener プッシュ通知の結果を処理するリスナ
     */
    public static void setListener(final Listener listener) {
        _listener = listener;
    }

    /**
     * プッシュ通知リスナー
     * <p>プッシュ通知のイベントを処理するリスナ</p>
     */
    public interface Listener {
        /**
         * フォアグランドメッセージ受信時のコールバック<br>
         *
         * @param context      呼び出し元のContext
         * @param gcmIntent メッセージ内容をIntentに詰めたもの
         */
        void onForegroundReceived(Context context, Intent gcmIntent);

        /**
         * バックグランドメッセージ受信時のコールバック<br>
         *
         * @param context      呼び出し元のContext
         * @param gcmIntent メッセージ内容をIntentに詰めたもの
         */
        void onBackgroundReceived(Context context, Intent gcmIntent);

        /**
         * onNewIntentを把握したい場合にメッセージ内容をIntentで通知する<br>
         *
         * @param gcmIntent メッセージ内容をIntentに詰めたもの
         */
        void onNewIntent(Intent gcmIntent);
    }

    private void handleRegistration(Context context, Intent intent) {
        final String registrationId = intent.getStringExtra("registration_id");
        // An error extra takes precedence; an id is stored only when the intent is not an
        // unregistration notice and carries a registration_id.
        if (intent.getStringExtra("error") != null) {
            new StringBuilder("Error on registration:").append(intent.getStringExtra("error"));
        } else if ((intent.getStringExtra("unregistered") == null)
                && (registrationId != null)) {
            new StringBuilder("registered in rceiver: ").append(registrationId);
            PushRegistration.storeRegistrationId(context, registrationId);
        }
    }

    private void handleMessage(Context context, Intent intent) {
        // 未設定の場合はデフォルトのListenerを使う
        if (_listener == null) {
            // The default listener is created once and then kept for later messages and tap
            // intents.
            _listener = new PushNotifier();
        }

        // With active true the message counts as foreground, otherwise as background; the flag's
        // value depends entirely on setActive calls.
        if (active) {
            _listener.onForegroundReceived(context, intent);
        } else {
            _listener.onBackgroundReceived(context, intent);
        }
    }

    /**
     * GUIでタップを検知しインテントの通知<br>
     *
     * @param intent 通知したいインテント
     */

    public static void onNewIntent(final Intent intent) {
        if (getTapEvent().equals(intent.getAction())) {
            // Tap intents carrying FLAG_ACTIVITY_NEW_TASK are ignored here; only taps without that
            // flag reach the listener.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                return;
            }
            new StringBuilder("handleTapOnNotificationArea kicked: ").append(intent);
            // No default listener is installed on this path, so a tap that arrives before any
            // listener exists is dropped.
            if (_listener != null) {
                _listener.onNewIntent(intent);
            }
        }
    }

    /**
     * フォアグランドでの受信を検知してリスナに通知するためのフラグセット<br>
     *
     * @param active foregroundの場合はtrueを設定する
     */
    public static void setActive(boolean active) {
        new StringBuilder("setActive(").append(active).append(") called");
        SakashoPushNotificationReceiver.active = active;
    }
}
