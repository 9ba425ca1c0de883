/*
 * Adapts the push receiver's callbacks to the public listener. Each of the three events is wrapped
 * in a new payload built from the delivered intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import jp.obtarel.sakasho.api.SakashoPushNotification;
import jp.obtarel.sakasho.api.SakashoPushNotificationPayload;
import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

/**
 * Hands the receiver's push events to the public listener as payloads; a null listener takes none.
 */
public final class PushNotificationListenerAdapter implements SakashoPushNotificationReceiver.Listener {

    private final SakashoPushNotification.PushNotificationListener listener;

    /**
     * A null listener is allowed; every callback then does nothing.
     */
    public PushNotificationListenerAdapter(SakashoPushNotification.PushNotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onForegroundReceived(Context context, Intent gcmIntent) {
        if (listener != null) {
            // Each event builds its own payload, so listeners never share one payload object
            // between events.
            listener.onForegroundReceived(context, new SakashoPushNotificationPayload(gcmIntent));
        }
    }

    @Override
    public void onBackgroundReceived(Context context, Intent gcmIntent) {
        if (listener != null) {
            listener.onBackgroundReceived(context, new SakashoPushNotificationPayload(gcmIntent));
        }
    }

    @Override
    public void onNewIntent(Intent gcmIntent) {
        if (listener != null) {
            listener.onNewIntent(new SakashoPushNotificationPayload(gcmIntent));
        }
    }
}
