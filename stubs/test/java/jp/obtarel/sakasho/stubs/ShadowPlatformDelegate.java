// Stand-in for the native library sakasho (delivery to Unity): a Robolectric shadow doing the work in Java.
package jp.obtarel.sakasho.stubs;

import com.unity3d.player.UnityPlayer;

import jp.obtarel.sakasho.core.delegate.PlatformDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Hands each result to Unity as "callbackId status json". */
@Implements(PlatformDelegate.class)
public class ShadowPlatformDelegate {

    @Implementation
    protected static void sendToPlatform(int callbackId, String response) {
        UnityPlayer.UnitySendMessage("SakashoPlatform", "OnResult", callbackId + " 200 " + response);
    }

    @Implementation
    protected static void sendToPlatform(int callbackId, int responseCode, String response) {
        UnityPlayer.UnitySendMessage("SakashoPlatform", "OnResult", callbackId + " " + responseCode + " " + response);
    }
}
