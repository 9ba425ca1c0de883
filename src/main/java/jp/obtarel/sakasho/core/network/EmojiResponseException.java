package jp.obtarel.sakasho.core.network;

/**
 * Thrown by the native library when a response was decoded but looks replayed; it still carries the
 * decoded body, which the caller delivers after reporting the event.
 */
public class EmojiResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    private final byte[] cookedResponse;

    public EmojiResponseException(byte[] cookedResponse) {
        // The array is stored as given, not copied.
        this.cookedResponse = cookedResponse;
    }

    public byte[] getCookedResponse() {
        return cookedResponse;
    }
}
