/*
 * Holds the SDK's static, process-wide state and services, and initialize must run before the
 * rest. It stores the host activity and its application context, starts a network thread, a
 * callback thread, a main-thread handler and a cached pool for blocking work, reads the settings
 * from resources, and sets up the request layer and the setting listeners; finish tears much of
 * this down. Once a session starts, updateSettings passes the server's game settings to those
 * listeners. All call ids come from one shared atomic counter, and per-game and private values
 * live in SharedPreferences stores named by game id.
 */
package jp.obtarel.sakasho.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import jp.obtarel.sakasho.app.SakashoPushNotificationReceiver;
import jp.obtarel.sakasho.core.aoitsuru.SakashoLogin;
import jp.obtarel.sakasho.core.network.SakashoRequest;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiVersion;
import unnamed.DeviceInfo;
import unnamed.JsonFieldReader;
import unnamed.JsonResponseCallbacks;
import unnamed.NativeBridge;
import unnamed.PlatformPaymentManager;
import unnamed.PushNotifications;
import unnamed.RecoveryRunner;
import unnamed.ResponseCache;
import unnamed.SakashoApi;

/**
 * The SDK's process-wide state: the host activity, the settings of the game, the threads every call runs on, the
 * id counter of the calls, and the small key-value stores of the SDK.
 *
 * The game id, the API and web base URLs and the pinned keystore are read from the application's resources
 * (strings sakasho_game_id, sakasho_api_base_url, sakasho_web_base_url and raw sakasho_keystore).
 */
public final class SakashoSystem {

    /**
     * A game's store name is this prefix plus its game id, so game 123 uses
     * jp.obtarel.sakasho.123, and a null id uses the bare prefix.
     */
    private static final String PREFS_PREFIX = "jp.obtarel.sakasho.";
    /**
     * One store for all games; it also keeps the active game id under ACTIVE_GAME_ID_KEY.
     */
    private static final String PRIVATE_PREFS = "jp.obtarel.sakasho.private";
    private static final String ACTIVE_GAME_ID_KEY = "sakasho_active_game_id";

    /**
     * Every id method below draws from this one sequence, so request, session, task, callback and
     * message ids are never equal to one another; the first id issued is 1.
     */
    private static final AtomicInteger ids = new AtomicInteger();
    /**
     * A concurrent set, so cancelApiCall and isApiCallCancelled can run on different threads.
     */
    private static final Set<Integer> cancelledCalls = ConcurrentHashMap.newKeySet();
    /**
     * Copy-on-write, so updateSettings can iterate over the listeners while initialize or finish
     * replaces them without a ConcurrentModificationException.
     */
    private static final List<JsonResponseCallbacks.JsonCallback> settingListeners = new CopyOnWriteArrayList<JsonResponseCallbacks.JsonCallback>();

    private static Activity activity;
    private static Context context;
    private static String platformName;
    private static boolean debugBuild;
    private static String gameId;
    private static String activeGameId;
    private static String webBaseUrl;
    private static JSONObject deviceData;
    /**
     * Each updateSettings call replaces this object whole rather than merging into it.
     */
    private static JSONObject settings = new JSONObject();
    private static NativeBridge logger;

    private static HandlerThread networkThread;
    private static HandlerThread callbackThread;
    private static Handler networkHandler;
    private static Handler callbackHandler;
    private static Handler mainHandler;
    private static ExecutorService blockingWorker;

    private SakashoSystem() { }

    // ------------------------------------------ lifecycle

    public static synchronized boolean initialize(Activity hostActivity, String platform, String platformUserId,
            int platformErrorCode, String platformErrorTitle, String platformErrorMessage, int clientVersion) {
        // A null activity returns false at once and leaves every field unchanged.
        if (hostActivity == null) return false;
        activity = hostActivity;
        // Resource lookups and stores go through the application context, so they keep working
        // after the activity is gone.
        context = hostActivity.getApplicationContext();
        platformName = platform;
        // True when the app's manifest marks it debuggable.
        debugBuild = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Network work and callbacks each get their own serial thread, so a slow callback does not
        // hold up queued requests.
        networkThread = new HandlerThread("sakasho-network");
        networkThread.start();
        networkHandler = new Handler(networkThread.getLooper());
        callbackThread = new HandlerThread("sakasho-callback");
        callbackThread.start();
        callbackHandler = new Handler(callbackThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        blockingWorker = Executors.newCachedThreadPool();

        gameId = stringSetting("sakasho_game_id");
        webBaseUrl = stringSetting("sakasho_web_base_url");
        // The active game id is read back from the private store, so it survives restarts; it is
        // null when it was never set.
        activeGameId = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE).getString(ACTIVE_GAME_ID_KEY, null);
        byte[] keystore = rawSetting("sakasho_keystore");
        // Returns false when either resource is missing; the threads and handlers started above
        // stay in place.
        if (gameId == null || keystore == null) return false;

        deviceData = DeviceInfo.buildDeviceInfoJson(hostActivity);
        // For example, model X on Android 10, package a.b, version name 1.2 and client version 5
        // give the agent sakasho-android (X; Android 10) a.b/1.2 client/5.
        String userAgent = "sakasho-android (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ") "
                + context.getPackageName() + "/" + getAppVersion(hostActivity) + " client/" + clientVersion;
        SakashoRequest.initialize(hostActivity, gameId, userAgent, deviceData, stringSetting("sakasho_api_base_url"), keystore);
        SakashoApi.initDeviceInfo(hostActivity);
        RecoveryRunner.initialize(hostActivity);
        // Cleared first, so calling initialize again does not register each listener twice; the
        // order of the adds below is the order in which updateSettings calls them.
        settingListeners.clear();
        settingListeners.add(RecoveryRunner.createPublicKeyListener());
        settingListeners.add(PushNotifications.createSenderIdListener());
        return true;
    }

    public static synchronized void finish() {
        RecoveryRunner.dispose();
        PlatformPaymentManager.dispose();
        settingListeners.clear();
        cancelledCalls.clear();
        // quitSafely lets messages that are already due run before the looper stops; after finish,
        // execute and post must not be called, because their handlers are null.
        if (networkThread != null) networkThread.quitSafely();
        if (callbackThread != null) callbackThread.quitSafely();
        if (blockingWorker != null) blockingWorker.shutdown();
        networkThread = callbackThread = null;
        networkHandler = callbackHandler = null;
        blockingWorker = null;
        activity = null;
        platformName = null;
    }

    public static void pause() {
        // Marks the push receiver inactive while the host is paused; resume marks it active again.
        SakashoPushNotificationReceiver.setActive(false);
    }

    public static void resume() {
        SakashoPushNotificationReceiver.setActive(true);
    }

    private static String stringSetting(String name) {
        // getIdentifier looks the resource up by name at run time and returns 0 when the app
        // defines none; that 0 becomes null.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    private static byte[] rawSetting(String name) {
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) return null;
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads 4 KB at a time until read signals end of stream; a missing resource or any
            // read error gives null, which initialize treats as failure.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------ state

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isOnUnity() {
        // Only a non-null platform name passed to initialize counts as running under Unity, and
        // finish clears it.
        return platformName != null;
    }

    public static boolean isDebugBuild() {
        return debugBuild;
    }

    public static JSONObject getDeviceData() {
        return deviceData;
    }

    public static String getIdfa() {
        return "";
    }

    public static String getSessionId() {
        return SakashoLogin.getSessionId();
    }

    public static ApiVersion getPaymentType() {
        return ApiVersion.V1;
    }

    /** The web (support-site) base URL, no trailing slash. */
    public static String getWebBaseUrl() {
        return webBaseUrl;
    }

    /** The application's version name. */
    public static String getAppVersion(Activity hostActivity) {
        try {
            // Any failure gives an empty string, which then appears as an empty version in the
            // user agent.
            return hostActivity.getPackageManager().getPackageInfo(hostActivity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** A new device name. */
    public static String newDeviceName() {
        return UUID.randomUUID().toString();
    }

    /** The server's clock at a new session (seconds); nothing in the SDK reads a clock offset, so none is kept. */
    public static void setServerTime(int serverTime) {
    }

    /** Hands the game settings of a new session to the setting listeners. */
    public static void updateSettings(JSONObject setting) throws JSONException {
        // Stored before the listeners run, so a listener that calls getBillingPublicKey already
        // reads the new settings.
        settings = setting;
        for (JsonResponseCallbacks.JsonCallback listener : settingListeners) {
            // A listener that throws JSONException stops the loop, and the listeners after it are
            // not called.
            listener.onResult(setting);
        }
    }

    /** The Play billing public key of the game settings. */
    public static String getBillingPublicKey() {
        try {
            // A JSONException from the lookup becomes null, so callers only have to test for null.
            return JsonFieldReader.getNullableString(settings, "android_game_base64_encoded_public_key");
        } catch (JSONException e) {
            return null;
        }
    }

    /** Clears the session: the session cookie, the player id and the cached responses. */
    public static void clearSession() {
        SakashoRequest.clearSession();
        // The cache may not exist yet, so it is cleared only when it has been created.
        if (ResponseCache.INSTANCE != null) ResponseCache.INSTANCE.clearAll();
    }

    // ------------------------------------------ game ids

    public static void setActiveGameId(String id) {
        activeGameId = id;
        if (context != null) {
            // commit writes synchronously, so the id is on disk when this returns; with no
            // context, as before initialize, only the in-memory value changes.
            context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE).edit().putString(ACTIVE_GAME_ID_KEY, id).commit();
        }
    }

    public static String getConnectingGameId() {
        // A set active game id wins over the game id from resources, and this choice also picks
        // the store that putValue, getValue and removeValue use.
        return activeGameId != null ? activeGameId : gameId;
    }

    /** The active game id for the X-Sakasho-Active-Gameid header (null: no header). */
    public static String getActiveGameId() {
        return activeGameId;
    }

    /** The game ids whose stored tokens are sent for the given game. */
    public static List<String> getTokenGameIds(String id) {
        // Always a list of exactly one id; a null id becomes the empty string.
        return Collections.singletonList(id == null ? "" : id);
    }

    // ------------------------------------------ ids and cancelling

    public static int generateToken() {
        return ids.incrementAndGet();
    }

    public static int nextRequestId() {
        return generateToken();
    }

    public static int nextSessionId() {
        return generateToken();
    }

    public static int nextTaskId() {
        return generateToken();
    }

    public static int nextSerial() {
        return generateToken();
    }

    public static int nextCallbackId() {
        return generateToken();
    }

    public static int issueMessageId() {
        return generateToken();
    }

    public static void cancelApiCall(int token) {
        cancelledCalls.add(token);
    }

    public static boolean isApiCallCancelled(int token) {
        // Tokens of 0 or below never count as cancelled, so 0 can stand for no token; issued ids
        // start at 1.
        return token > 0 && cancelledCalls.contains(token);
    }

    // ------------------------------------------ threads

    /** Runs on the SDK's network thread. */
    public static void execute(Runnable r) {
        // Throws NullPointerException before initialize, because the handler is still null then.
        networkHandler.post(r);
    }

    public static void execute(Runnable r, boolean queued) {
        execute(r);
    }

    /** Runs on the SDK's serial callback thread, always queued. */
    public static void post(Runnable r) {
        // A single HandlerThread, so callbacks run one at a time in the order they were posted.
        callbackHandler.post(r);
    }

    public static void post(Runnable r, boolean queued) {
        post(r);
    }

    /** Runs on the main (UI) thread. */
    public static void runOnMainThread(Runnable r, boolean queued) {
        // Always posted, even when already on the main thread, so r runs only after the current
        // message has finished.
        mainHandler.post(r);
    }

    public static void runOnUiThread(Runnable r) {
        mainHandler.post(r);
    }

    /** Runs a task that may block while it waits for other threads. */
    public static void runBlockingTask(Runnable r) {
        // A cached pool starts a new thread when all its threads are busy, so a blocking task
        // never waits behind another one.
        blockingWorker.execute(r);
    }

    // ------------------------------------------ stores

    private static SharedPreferences store(String id) {
        // A null id maps to the same store as the empty id.
        return context.getSharedPreferences(PREFS_PREFIX + (id == null ? "" : id), Context.MODE_PRIVATE);
    }

    private static SharedPreferences privateStore() {
        return context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
    }

    /** The store of the current game, or null before initialize. */
    public static SharedPreferences getGameStore() {
        // context is null until initialize runs, and the other store methods need it to be set.
        return context == null ? null : store(getConnectingGameId());
    }

    public static boolean putValue(String key, String value) {
        // commit returns false when the write to disk fails.
        return store(getConnectingGameId()).edit().putString(key, value).commit();
    }

    public static String getValue(String key) {
        return store(getConnectingGameId()).getString(key, null);
    }

    public static boolean removeValue(String key) {
        return store(getConnectingGameId()).edit().remove(key).commit();
    }

    public static boolean putValueFor(String id, String key, String value) {
        return store(id).edit().putString(key, value).commit();
    }

    public static String getValueFor(String id, String key) {
        return store(id).getString(key, null);
    }

    /** Removes a key from a game's store. */
    public static boolean removeValueFor(String id, String key) {
        return store(id).edit().remove(key).commit();
    }

    /** Clears the stored values of a game (the previous player's). */
    public static boolean clearValuesFor(String id) {
        // Removes every key of that game's store in one synchronous write.
        return store(id).edit().clear().commit();
    }

    public static boolean checkValueFor(String id, String key) {
        return store(id).contains(key);
    }

    public static String getPrivateValue(String key) {
        return privateStore().getString(key, null);
    }

    public static boolean putPrivateValue(Context ctx, String key, String value) {
        // Takes its own context, so it works even where SakashoSystem has none yet, such as before
        // initialize.
        return ctx.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static boolean checkPrivateValue(String key) {
        return privateStore().contains(key);
    }

    // ------------------------------------------ logging (the SDK logs nothing; the calls stay as hooks)

    public static void setLogger(NativeBridge bridge) {
        logger = bridge;
    }

    public static NativeBridge getLogger() {
        return logger;
    }

    public static boolean log() {
        return debugLog();
    }

    public static boolean debugLog() {
        // Every logging switch below comes down to whether a logger bridge has been set.
        return logger != null;
    }

    public static boolean isDebug() {
        return debugLog();
    }

    public static boolean isDebugMode() {
        return debugLog();
    }

    public static boolean isLogEnabled() {
        return debugLog();
    }

    public static boolean debugLogEnabled() {
        return debugLog();
    }

    public static boolean logSystemError() {
        return debugLog();
    }

    public static String getLogTag() {
        return "Sakasho";
    }
}
