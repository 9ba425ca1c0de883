/*
 * Manages this device's Google Cloud Messaging registration and the stored values around it.
 * startRegistration checks Play Services and, when no usable ID is stored, submits a RegisterTask
 * whose Future is kept in registrationTask. getRegistrationId later reads the stored ID, or waits
 * on that Future from a worker thread, and answers on the UI thread. A stored ID counts only while
 * the app version saved beside it matches the installed versionCode, so an app update forces a new
 * registration. The remaining methods read and write the player push switch, the sender ID and the
 * server version through SakashoSystem.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.obtarel.sakasho.core.SakashoSystem;

public class PushRegistration {

    /**
     * startRegistration sets this and getRegistrationId reads it. It stays null until a
     * registration has been started, and each later start replaces it.
     */
    private static Future<String> registrationTask;

    /**
     * Assigned in startRegistration before RegisterTask is submitted, because the task calls
     * register on it.
     */
    static GoogleCloudMessaging gcm;

    /**
     * Callback for receiving registration Id.
     */
    public interface RegistrationCallback {
        /**
         * Called when device get registration Id.
         * @param registrationId the registration Id or empty string if it fails.
         */
        void onRegistrationIdReceived(String registrationId);
    }

    private PushRegistration() {

    }

    public static boolean isPlayerPushEnabled() {
        String playerPush = SakashoSystem.getValue("sakasho_android_player_push_notification_key");
        // Only the exact value "yes", written by enablePlayerPush, counts as enabled;
        // disablePlayerPush removes the value.
        if (playerPush != null && playerPush.equals("yes")) {
            return true;
        }
        return false;
    }

    public static boolean isRegistrationVersionCurrent() {
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return false;
        }
        String server_version = SakashoSystem.getValue("sakasho_android_server_push_notification_version_key");
        // The saved server version must equal the installed versionCode as text, e.g. "42" for
        // versionCode 42; a missing value also returns false.
        if (server_version == null || !server_version.equals(String.valueOf(getAppVersionCode(activity)))) {
            return false;
        }
        return true;
    }


    public static boolean checkPlayServices() {
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            return false;
        }
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // Any non-success result returns false. A recoverable one shows the fix-up dialog on the
        // UI thread, and any other closes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                SakashoSystem.isDebug();
                SakashoSystem.runOnUiThread(new PlayServicesErrorDialogTask(resultCode));
            } else {
                // "This device is not supported"
                SakashoSystem.isDebug();
                activity.finish();
            }
            return false;
        }
        return true;
    }


    // Delivers the registration ID to the callback; it is empty if something is very wrong.
    public static void getRegistrationId(RegistrationCallback callback) {

        // The work runs on a separate thread because the Future wait below can block for up to 10
        // seconds.
        final RegistrationCallback localCallback = callback;
        // when this finishes it delivers to local callback on main.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                String regId = loadStoredRegistrationId();

                // maybe being registered.
                if (regId.isEmpty() && registrationTask != null) {
                    // Any failure or timeout of the wait, including an exception thrown by
                    // RegisterTask, leaves regId as the empty string.
                    try {
                        // Wait for it...
                        regId = registrationTask.get(10000, TimeUnit.MILLISECONDS);
                    } catch (Throwable e) {
                        SakashoSystem.isDebug();
                        // regId is an empty string, which is expected as an error.
                    }
                }
                final String finalRegId = regId;
                SakashoSystem.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        localCallback.onRegistrationIdReceived(finalRegId);
                    }
                });
            }
        }).start();
    }

    private static String loadStoredRegistrationId() {
        // fetch the stored registration ID.
        // If stored app version was different, you should start registration.
        int registeredAppVersion = -1;
        try {
            // A missing or unparsable stored version leaves -1, which is then compared with the
            // installed versionCode.
            registeredAppVersion = Integer.parseInt(SakashoSystem.getPrivateValue("sakasho_android_registration_id_app_version"));
        } catch (Throwable t) {
            // Be quiet.
        }
        if (registeredAppVersion != getAppVersionCode(SakashoSystem.getContext())) {
            SakashoSystem.isDebug();
            return "";
        }

        String registrationId = SakashoSystem.getPrivateValue("sakasho_android_registration_id");
        if (registrationId == null) {
            SakashoSystem.isDebug();
            return "";
        }
        return registrationId;
    }

    public static boolean storeRegistrationId(Context context, String regId) {
        SakashoSystem.isDebug();
        new StringBuilder().append("storeRegistrationId regId ").append(regId);
        boolean success;
        success = SakashoSystem.putPrivateValue(context, "sakasho_android_registration_id", regId);
        // The version is written only when the ID write succeeded, and the result is true only if
        // both writes succeeded.
        success = success && SakashoSystem.putPrivateValue(context, "sakasho_android_registration_id_app_version", String.valueOf(getAppVersionCode(context)));
        return success;
    }

    private static int getAppVersionCode(Context context) {
        int version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e){
            // Looking up the app's own package is expected to succeed, so a failure becomes an
            // unchecked exception.
            throw new RuntimeException("Can not happen, Could not get package name: " + e);
        }
        return version;
    }

    public static boolean saveServerVersion() {
        // Copies the app version saved with the registration ID into the shared server version
        // value that isRegistrationVersionCurrent compares.
        return SakashoSystem.putValue("sakasho_android_server_push_notification_version_key", SakashoSystem.getPrivateValue("sakasho_android_registration_id_app_version"));
    }

    public static boolean saveSenderId(String senderId) {
        return SakashoSystem.putValue("sakasho_android_sender_id", senderId);
    }

    public static String getSenderId() {
        return SakashoSystem.getValue("sakasho_android_sender_id");

    }

    public static boolean clearServerVersion() {
        return  SakashoSystem.removeValue("sakasho_android_server_push_notification_version_key");
    }

    public static boolean isRegistrationValid(String senderId) {
        // every check runs, even after an earlier one failed
        boolean success = true;
        // Each later line puts its check call on the left of &&, so the call still runs when
        // success is already false.
        success = SakashoSystem.checkPrivateValue("sakasho_android_registration_id");
        success = SakashoSystem.checkPrivateValue("sakasho_android_registration_id_app_version") && success;
        success = SakashoSystem.checkValueFor(senderId, "sakasho_android_sender_id") && success;
        success = SakashoSystem.checkValueFor(senderId, "sakasho_android_player_push_notification_key") && success;
        success = SakashoSystem.checkValueFor(senderId, "sakasho_android_server_push_notification_version_key") && success;
        return  success;
    }

    /**
     * Returns true whatever happens. With no activity or no Play Services it starts nothing and
     * leaves registrationTask as it was.
     */
    static boolean startRegistration() {
        SakashoSystem.isDebug();
        final Activity activity = SakashoSystem.getActivity();
        if (activity == null) {
            SakashoSystem.isDebug();
        } else {
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(activity);
                String regId = loadStoredRegistrationId();
                if (regId.isEmpty()) {
                    SakashoSystem.isDebug();
                    // if stored one is broken, then start registering it.
                    final ExecutorService executorService = Executors.newSingleThreadExecutor();
                    // The executor runs this one RegisterTask, which shuts the executor down when
                    // it finishes.
                    registrationTask = executorService.submit(new RegisterTask(executorService));
                }
            } else {
                SakashoSystem.isDebug();
            }
        }
        return true;
    }

    public static void enablePlayerPush() {
        SakashoSystem.putValue("sakasho_android_player_push_notification_key", "yes");
    }

    public static void disablePlayerPush() {
            SakashoSystem.removeValue("sakasho_android_player_push_notification_key");
    }
}
