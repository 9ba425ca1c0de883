// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): Unity cannot be had here.
package com.unity3d.player;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the host's player and the messages sent to Unity's scripts. Each message is printed as one line
 * ("gameObject.method: message") and kept in order for the host and the tests to read.
 */
public class UnityPlayer {

    private static final List<String> messages = new ArrayList<String>();

    public UnityPlayer(Context context) {
    }

    /**
     * Does nothing here; Unity's quit shuts the player down.
     */
    public void quit() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        synchronized (messages) {
            messages.add(line);
            messages.notifyAll();
        }
        System.out.println(line);
    }

    /** The messages sent so far, oldest first. */
    public static List<String> sentMessages() {
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }
}
