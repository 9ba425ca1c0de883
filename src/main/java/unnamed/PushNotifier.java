/*
 * Reacts to incoming push messages. In the foreground it shows the message as a centered long
 * toast; in the background it builds and posts a system notification. onBackgroundReceived
 * prepares a launch intent carrying the message and extras and picks a small icon.
 * showNotification then fills in the channel, text, large icon and the tag/ID pair. The tag/ID
 * pair decides replacement: messages sharing a collapse key overwrite one another, while the
 * others each get a new ID. A large icon given by URL is downloaded off the main thread, and the
 * notification is posted only after the download ends.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifier implements SakashoPushNotificationReceiver.Listener {

    /**
     * Shared by all instances; only nextNotificationId touches it, and it does so under the class
     * lock.
     */
    private static int notificationIdCounter = 0;

    /**
     * A non-null key always yields ID 0, so the tag alone separates notifications, and a second
     * push with key "k" replaces the first. A null key yields 1, 2, 3 and so on, so each such push
     * stays separate.
     */
    private static synchronized int nextNotificationId(String collapseKey) {
        if (collapseKey == null) {
            return ++notificationIdCounter;
        } else {
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void showNotification(Context context, int smallIconId, final Bundle extras, PendingIntent contentIntent, final NotificationManager notificationManager) {
        final String collapseKey;
        final int notificationId;
        String channelId = null;
        if (extras.getString("extras") != null) {
            try {
                JSONObject extraObject = new JSONObject(extras.getString("extras"));
                channelId = JsonFieldReader.getNullableString(extraObject, "channel_id");
                new StringBuilder().append("parsed channleId=").append(channelId);
            } catch (JSONException e) {
                new StringBuilder().append("Can't parse response json: ").append(extras.getString("extras"));
            }
        }
        final NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder builder;
        // The channel is used only on API 26 or higher, and only if a channel with that ID already
        // exists. Otherwise the channel-less builder is used.
        if(channelId != null && Build.VERSION_CODES.O <= Build.VERSION.SDK_INT){
            if(notiManager.getNotificationChannel(channelId) != null){
                builder = new Notification.Builder(context, channelId);
            }
            else{
                builder = new Notification.Builder(context);
            }
        }
        else{
            builder = new Notification.Builder(context);
        }
        builder.setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIconId)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL) // Use sound/led/vibrator.
                .setTicker(extras.getString("message"))
                .setContentIntent(contentIntent)
                .setContentTitle(extras.getString(("message_title")))
                .setContentText(extras.getString("message"));
        // A normalized collapse key tags the notification; without one, a fresh ID is used.

        new StringBuilder().append("raw collapse key=").append(extras.getString("collapse_key"));
        collapseKey = PushNotifications.filterCollapseKey(extras.getString("collapse_key"));
        notificationId = nextNotificationId(collapseKey);
        new StringBuilder().append("normalized collapse key=").append(collapseKey).append(", notificationId=").append(notificationId);

        // The early return below keeps the notification from being posted twice. onPostExecute
        // posts it on the main thread once the download finishes.
        if (extras.getString("large_icon_url") != null) {
            // download the large icon from the URL before notifying
            new AsyncTask()
            {
                @Override
                public final Object doInBackground(Object[] params) {
                    return downloadBitmap(extras.getString("large_icon_url"));
                }

                @Override
                protected final void onPostExecute(Object result) {
                   // A failed download gives null, so the notification is still posted, just
                   // without a large icon.
                   Bitmap b = (Bitmap) result;
                   builder.setLargeIcon(b);
                   notificationManager.notify(collapseKey, notificationId, builder.build());
                }
            }.execute(new Void[0]);

            return;
        } else if (extras.getString("large_icon_name") != null) {
            // look up the large icon among the drawable resources
            int largeIconId = context.getResources().getIdentifier(extras.getString("large_icon_name"), "drawable", context.getPackageName());
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), largeIconId);
            builder.setLargeIcon(icon);
        }

        notificationManager.notify(collapseKey, notificationId, builder.build());
    }

    /**
     * Returns null on any exception, and decodeStream itself returns null for data it cannot
     * decode.
     */
    private static Bitmap downloadBitmap(String urlString) {
        URL url;
        try {
            url = new URL(urlString);
            HttpURLConnection httpCon = (HttpURLConnection)url.openConnection();
            httpCon.setDoInput(true);
            httpCon.connect();
            return BitmapFactory.decodeStream(httpCon.getInputStream());

        } catch (MalformedURLException x) {
            // Ignore.
        } catch (Exception e) {
            new StringBuilder().append("Error").append(e.getMessage());
        }
        return null;
    }

    @Override
    public void onForegroundReceived(Context context, final Intent intent) {
        // The toast shows only the message; the extras are not used in the foreground.
        final Toast t = Toast.makeText(context, intent.getExtras().getString("message"), Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    @Override
    public void onBackgroundReceived(Context context, final Intent intent) {
        final Bundle extras = intent.getExtras();
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The request code comes from the current time, so each notification gets its own
        // PendingIntent. With a fixed code, FLAG_UPDATE_CURRENT would overwrite the extras of the
        // intents behind earlier notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                (int)System.currentTimeMillis(),
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                        .putExtra("message", extras.getString("message"))
                        .putExtra("extras", extras.getString("extras")),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // getIdentifier returns 0 for a missing resource, which is what each fallback tests. For
        // example, without small_icon_name and without an "icon" drawable, "app_icon" is tried
        // next.
        int smallIconId = 0;

        if (extras.getString("small_icon_name") != null) {
            smallIconId = context.getResources().getIdentifier(extras.getString("small_icon_name"), "drawable", context.getPackageName());
        }
        // fall back to common launcher icon names
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        }
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
        }
        if (smallIconId == 0) {
            smallIconId = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
        }

        showNotification(context, smallIconId, extras, contentIntent, notificationManager);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // no-op
    }
}
