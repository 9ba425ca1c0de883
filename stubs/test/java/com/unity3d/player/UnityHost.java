// Stand-in for Unity, the host program that loads this SDK: it plays the game's part under Robolectric.
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import com.melvodor.unity.MelvodorUnityActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.obtarel.sakasho.stubs.GameServer;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches MelvodorUnityActivity, starts the stand-in game server, initializes the SDK through
 * PlatformBridge.sakashoSystemInitialize as Unity does, then runs the calls of the file named by -Dcalls and prints
 * every result that reaches Unity.
 *
 * A line of the file: the bridge method, then its arguments separated by spaces; the last String argument takes
 * the rest of the line (so JSON may hold spaces). For the usual form sakashoXxx(int callbackId, String json):
 * "sakashoMasterGetMasters 1 {"names":["items"]}". Blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    private static final long WAIT_MILLIS = 30000;
    private static final Set<Integer> CONSUMED = new HashSet<Integer>();

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null || file.isEmpty()) throw new IllegalArgumentException("name the calls file with -Dcalls=FILE");
        device = true;
        start();
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println(">> " + line);
            Object result = callLine(line);
            System.out.println("<< returned " + result);
            String[] parts = line.split(" ", 3);
            if (result instanceof Integer && (Integer) result > 0 && parts.length > 1 && parts[1].matches("[0-9]+")
                    && Integer.parseInt(parts[1]) > 0) {
                System.out.println("<< unity " + await(Integer.parseInt(parts[1])));
            } else {
                idle(500);
            }
        }
    }

    /** The Play billing service of this device (unpaid unless a test grants a purchase). */
    public static IInAppBillingService.Stub billing;

    /** In the run of a calls file, the device itself starts the activities the SDK starts; tests take them. */
    private static boolean device;

    /**
     * Launches the host activity, starts the game server and initializes the SDK; returns the activity. The device
     * gets what a phone would have: a BKS provider, the Play billing service, and the ad hosts pointed at the
     * stand-in server through the ad code's own debug file.
     */
    public static MelvodorUnityActivity start() throws Exception {
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        GameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        billing = new IInAppBillingService.Stub(app);
        ComponentName play = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(play);
        shadowOf(app.getPackageManager()).addIntentFilterForService(play,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(play, billing);
        // the game's store catalogue on Play: product N of the stand-in server is sold as product_N
        billing.addSku("inapp", "product_1", "\u00a5120", 120000000L, "JPY", "Gems", "120 gems");
        billing.addSku("inapp", "product_2", "\u00a5240", 240000000L, "JPY", "More gems", "250 gems");
        Files.write(new File(Environment.getExternalStorageDirectory(), ".mobage.debug.internal.json").toPath(),
                ("{\"regions\":{\"JP\":{\"hostConfig\":{\"pfApiDomain\":\"localhost:" + GameServer.PORT
                        + "\",\"eventApiUrl\":\"https://localhost:" + GameServer.PORT + "/ad-event\"}}}}").getBytes("UTF-8"));
        for (int i = 0; i < UnityPlayer.sentMessages().size(); i++) CONSUMED.add(i);
        MelvodorUnityActivity activity = Robolectric.buildActivity(MelvodorUnityActivity.class).setup().get();
        Object ok = call("sakashoSystemInitialize", activity, "Unity", "", 0, "", "", 1);
        if (!Boolean.TRUE.equals(ok)) throw new IllegalStateException("sakashoSystemInitialize answered " + ok);
        return activity;
    }

    /** Calls a static method of PlatformBridge, as Unity does through JNI. */
    public static Object call(String name, Object... args) throws Exception {
        for (Method m : bridge().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Runs one line of a calls file. */
    public static Object callLine(String line) throws Exception {
        String name = line.split(" ", 2)[0];
        for (Method m : bridge().getDeclaredMethods()) {
            if (!m.getName().equals(name)) continue;
            Class<?>[] types = m.getParameterTypes();
            String[] words = types.length == 0 ? new String[] {name} : line.split(" ", types.length + 1);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = i + 1 < words.length ? words[i + 1] : "";
                if (types[i] == int.class) args[i] = Integer.parseInt(word);
                else if (types[i] == boolean.class) args[i] = Boolean.parseBoolean(word);
                else args[i] = word;
            }
            m.setAccessible(true);
            return m.invoke(null, args);
        }
        throw new NoSuchMethodException(name);
    }

    /** Idles the main looper until Unity receives the next result for the callback id ("status json"). */
    public static String await(int callbackId) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        String prefix = "SakashoPlatform.OnResult: " + callbackId + " ";
        while (System.currentTimeMillis() < end) {
            List<String> messages = UnityPlayer.sentMessages();
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).startsWith(prefix) && CONSUMED.add(i)) {
                    return messages.get(i).substring(prefix.length());
                }
            }
            idle(20);
        }
        return null;
    }

    /** Idles the main looper for a while (the SDK's answers come back on it). */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = device ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
            if (started != null && started.getComponent() != null) {
                try {
                    Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                } catch (ClassNotFoundException e) {
                    System.out.println("<< no activity " + started.getComponent());
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static Class<?> bridge() throws ClassNotFoundException {
        return Class.forName("jp.obtarel.sakasho.core.PlatformBridge");
    }
}
