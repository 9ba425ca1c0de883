/*
 * Bridges Android launch intents into the Unity activity. On creation and on each later intent, it
 * reports the URI to Adjust and sends OAuth callback links to SakashoTwitter or SakashoLine,
 * chosen by host and path. It also copies notification launch extras into the com.melvodor.unity
 * shared preferences for Unity to read. onCreate applies this logic to getIntent() and onNewIntent
 * applies it to the delivered intent. onNewIntent also replaces the stored intent and forwards the
 * intent to MessageForwardingService. SetPrefBoolean and SetPrefString write those preferences
 * here, each committing one key.
 */
package com.melvodor.unity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayerNativeActivity;

import jp.obtarel.sakasho.api.SakashoLine;
import jp.obtarel.sakasho.api.SakashoTwitter;

public class MelvodorUnityActivity extends UnityPlayerNativeActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        Log.d("MelvodorUnity", "<!-- onCreate Start");
        // mUnityPlayer is inherited from UnityPlayerNativeActivity; any player already held there
        // is quit and nulled before super.onCreate runs.
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.quit();
            this.mUnityPlayer = null;
        }
        super.onCreate(bundle);
        Intent adjustIntent = getIntent();
        Uri data = adjustIntent.getData();
        // The launch URI goes to Adjust before any link dispatch; for a plain launcher start
        // getData() can be null, and it is passed on as is.
        Adjust.appWillOpenUrl(data, getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            Log.d("MelvodorUnitySakasho", "Intent Action: " + action);
            // A VIEW intent without data, or a link with no host or path, calls nothing.
            if ("android.intent.action.VIEW".equals(action) && intent.getData() != null) {
                Uri uri = intent.getData();
                Log.d("MelvodorUnitySakasho", "Host: " + uri.getHost() + ", Path: " + uri.getPath());
                // Host picks the provider and path picks the action: for example, host
                // twitter_callback with path /linkage calls callLinkWithTwitterAfterOAuth, while
                // host twitter_callback with path /other matches neither branch and calls nothing.
                if ("twitter_callback".equals(uri.getHost())) {
                    if ("/create_player".equals(uri.getPath())) {
                        SakashoTwitter.callCreatePlayerFromTwitterAfterOAuth();
                    } else if ("/linkage".equals(uri.getPath())) {
                        SakashoTwitter.callLinkWithTwitterAfterOAuth();
                    }
                }
                // This is a separate if rather than else-if, but a URI has one host, so at most
                // one provider callback runs per intent.
                if ("line_callback".equals(uri.getHost())) {
                    if ("/create_player".equals(uri.getPath())) {
                        SakashoLine.callCreatePlayerFromLineAfterOAuth();
                    } else if ("/linkage".equals(uri.getPath())) {
                        SakashoLine.callLinkWithLineAfterOAuth();
                    }
                }
            }
        }
        Log.d("NOTIFICATION", "<!-- onCreate Start");
        // Launch source is stored rather than returned, so Unity reads it from the com.melvodor.unity
        // preferences.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Log.d("NOTIFICATION", "Getting extra");
            // Only the exact values remote and local change the flags, each setting one flag true
            // and the other false; any other value or a missing key leaves both flags as an
            // earlier launch stored them.
            String startfrom = extras.getString("startfrom");
            if (startfrom != null) {
                Log.d("NOTIFICATION", "Got extra: " + startfrom);
                if (startfrom.equals("remote")) {
                    Log.d("NOTIFICATION", "Setting remote true");
                    SetPrefBoolean("startFromRemoteNotification", true);
                    SetPrefBoolean("startFromLocalNotification", false);
                } else if (startfrom.equals("local")) {
                    Log.d("NOTIFICATION", "Setting local true");
                    SetPrefBoolean("startFromRemoteNotification", false);
                    SetPrefBoolean("startFromLocalNotification", true);
                }
            }
            // notificationData is independent of startfrom: it is written whenever present, and
            // otherwise the previously stored string stays in the preferences.
            String notificationData = extras.getString("notificationData");
            if (notificationData != null) {
                Log.d("NOTIFICATION", "Got extra notificationData: " + notificationData);
                SetPrefString("notificationData", notificationData);
            }
        }
        Log.d("NOTIFICATION", "onCreate Over -->");
        // Force AsyncTask class initialization on this thread
        try {
            // Any Throwable from the lookup is swallowed, so a failure here never aborts onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable th) {
        }
        Log.d("MelvodorUnity", "onCreate Over -->");
    }

    @Override
    public void onResume() {
        Log.d("MelvodorUnity", "<!-- onResume Start");
        super.onResume();
        Log.d("MelvodorUnity", "onResume Over -->");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("MelvodorUnity", "<!-- onNewIntent Start");
        super.onNewIntent(intent);
        Uri data = intent.getData();
        // Each new intent is reported to Adjust, as in onCreate, before it replaces the activity's
        // intent.
        Adjust.appWillOpenUrl(data, getApplicationContext());
        // setIntent makes later getIntent() calls return this intent instead of the one that first
        // created the activity.
        setIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            Log.d("MelvodorUnitySakasho", "Intent Action: " + action);
            // Same host and path dispatch as in onCreate, applied to the newly delivered intent.
            if ("android.intent.action.VIEW".equals(action) && intent.getData() != null) {
                Uri uri = intent.getData();
                Log.d("MelvodorUnitySakasho", "Host: " + uri.getHost() + ", Path: " + uri.getPath());
                if ("twitter_callback".equals(uri.getHost())) {
                    if ("/create_player".equals(uri.getPath())) {
                        SakashoTwitter.callCreatePlayerFromTwitterAfterOAuth();
                    } else if ("/linkage".equals(uri.getPath())) {
                        SakashoTwitter.callLinkWithTwitterAfterOAuth();
                    }
                }
                if ("line_callback".equals(uri.getHost())) {
                    if ("/create_player".equals(uri.getPath())) {
                        SakashoLine.callCreatePlayerFromLineAfterOAuth();
                    } else if ("/linkage".equals(uri.getPath())) {
                        SakashoLine.callLinkWithLineAfterOAuth();
                    }
                }
            }
        }
        Log.d("NOTIFICATION", "<!-- onNewIntent Start");
        // Same startfrom and notificationData handling as in onCreate, so a notification tap while
        // the activity already runs also updates the stored launch source.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Log.d("MelvodorUnity", "Getting extra");
            String startfrom = extras.getString("startfrom");
            if (startfrom != null) {
                Log.d("MelvodorUnity", "Got extra: " + startfrom);
                if (startfrom.equals("remote")) {
                    Log.d("MelvodorUnity", "Setting remote true");
                    SetPrefBoolean("startFromRemoteNotification", true);
                    SetPrefBoolean("startFromLocalNotification", false);
                } else if (startfrom.equals("local")) {
                    Log.d("MelvodorUnity", "Setting local true");
                    SetPrefBoolean("startFromRemoteNotification", false);
                    SetPrefBoolean("startFromLocalNotification", true);
                }
            }
            String notificationData = extras.getString("notificationData");
            if (notificationData != null) {
                Log.d("MelvodorUnity", "Got extra notificationData: " + notificationData);
                SetPrefString("notificationData", notificationData);
            }
        }
        Log.d("NOTIFICATION", "onNewIntent Over -->");
        // Every new intent, not only notification ones, is re-sent to MessageForwardingService as
        // a RECEIVE action with the original extras and data copied, so the messaging library sees
        // the payload that reached the activity.
        Intent message = new Intent(this, MessageForwardingService.class);
        message.setAction("com.google.android.c2dm.intent.RECEIVE");
        message.putExtras(intent);
        message.setData(intent.getData());
        startService(message);
        Log.d("MelvodorUnity", "onNewIntent Over -->");
    }

    /**
     * Opens the com.melvodor.unity preferences in mode 0 (MODE_PRIVATE) and stores one boolean;
     * commit writes synchronously, so the value is persisted before the caller continues.
     */
    private void SetPrefBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.melvodor.unity", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * String counterpart of SetPrefBoolean, writing to the same preferences file with the same
     * synchronous commit.
     */
    private void SetPrefString(String key, String value) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.melvodor.unity", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.commit();
    }
}
