/*
 * Public push-notification facade that keeps no state itself. The caller's listener is wrapped in
 * a PushNotificationListenerAdapter before being registered with PushNotifications.
 * Notification-tap intents are forwarded to PushNotifications.handleNewIntent. Which listener
 * callback fires, and when, is decided by those collaborators.
 */
package jp.obtarel.sakasho.api;

import android.content.Context;
import android.content.Intent;

import unnamed.PushNotificationListenerAdapter;
import unnamed.PushNotifications;

/**
 * プッシュ通知ＡＰＩ<br>
 * プッシュ通知を操作するＡＰＩです。<br>
 */
public class SakashoPushNotification {

    private SakashoPushNotification() {

    }

    /**
     * プッシュ通知が参照する、通知に対するイベントを処理することができるリスナを設定します。<br>
     * 受け取り可能な状況に応じて、設定したリスナのメソッドが呼び出されます。<br>
     *
     * @param listener プッシュ通知のイベントを処理するリスナをセットします。
     */
    public static void setListener(final PushNotificationListener listener) {
        // Each call builds a fresh adapter around the given listener, so the listener reaches
        // PushNotifications only through that wrapper.
        PushNotifications.setNotificationListener(new PushNotificationListenerAdapter(listener));
    }

    /**
     * プッシュ通知リスナー
     * <p>プッシュ通知のイベントを処理するリスナ</p>
     */
    public interface PushNotificationListener {
        /**
         * フォアグランドメッセージ受信時のコールバック<br>
         *
         * @param context          呼び出し元のContext
         * @param pushNotification プッシュ通知の情報
         */
        void onForegroundReceived(Context context, SakashoPushNotificationPayload pushNotification);

        /**
         * バックグランドメッセージ受信時のコールバック<br>
         *
         * @param context          呼び出し元のContext
         * @param pushNotification プッシュ通知の情報
         */
        void onBackgroundReceived(Context context, SakashoPushNotificationPayload pushNotification);

        /**
         * タップイベント受信時のコールバック<br>
         *
         * @param pushNotification プッシュ通知の情報
         */
        void onNewIntent(SakashoPushNotificationPayload pushNotification);
    }

    /**
     * Notificationにタップ等のインテントを通知したい場合はStartActivityではなくこのメソッドでタップイベント種別と情報を通知する<br>
     *
     * @param intent プッシュ通知から提供されるインテント、もしくは、そのデータで構成されたインテント。
     */
    public static void onNewIntent(final Intent intent) {
        // The intent is forwarded as given, with no filtering in this class.
        PushNotifications.handleNewIntent(intent);
    }
}
