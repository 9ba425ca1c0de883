package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 codec of request and response bodies, and the comma joins of numeric ids in API paths.
 */
public final class ResponseDecoder {

    /**
     * One shared empty array, returned for every null text.
     */
    public static final byte[] EMPTY_BODY = new byte[0];

    private ResponseDecoder() { }

    public static String decode(byte[] body) {
        // Null stays null here, while encode turns null into an empty body.
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    /** A null text gives an empty body: bodies built from an absent argument are sent empty. */
    public static byte[] encode(String text) {
        return text == null ? EMPTY_BODY : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Example: {3, 14} with "," gives "3,14". An empty array gives an empty string, and a null
     * array throws NullPointerException.
     */
    public static String join(int[] values, String delim) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(delim);
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String join(long[] values, String delim) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(delim);
            sb.append(values[i]);
        }
        return sb.toString();
    }
}
