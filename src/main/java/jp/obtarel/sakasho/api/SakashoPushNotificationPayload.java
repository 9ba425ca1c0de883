package jp.obtarel.sakasho.api;

import android.content.Intent;

/**
 * プッシュ通知の情報<br>
 * The push as the receiver got it, or the tap intent that carries its message and extras.
 */
public class SakashoPushNotificationPayload {

    /**
     * The intent is kept as given, and each getter reads its extra at call time. A null intent
     * makes every getter throw.
     */
    private final Intent intent;

    public SakashoPushNotificationPayload(Intent intent) {
        this.intent = intent;
    }

    /**
     * @return the message of the push, or null
     */
    public String getMessage() {
        return intent.getStringExtra("message");
    }

    /**
     * @return the title of the push, or null
     */
    public String getMessageTitle() {
        return intent.getStringExtra("message_title");
    }

    /**
     * @return the extra data of the push as a JSON object string, or null
     */
    public String getExtras() {
        return intent.getStringExtra("extras");
    }
}
