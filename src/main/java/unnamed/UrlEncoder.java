/*
 * Provides string helpers for building requests: UTF-8 form URL encoding, joining encoded values,
 * and Base64 conversion through android.util.Base64.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URLエンコードおよびBase64変換を扱うためのヘルパークラスです。
 */
public final class UrlEncoder {

    public static String urlEncode(String string) {
        if (string == null) return null;
        try {
            // Uses form-style encoding, so a space becomes "+" and "&" becomes "%26". Every Java
            // platform must support UTF-8, so the catch is not expected to run.
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Can't happen!", e);
        }
    }

    public static String joinUrlEncoded(String[] strings, String delim) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < strings.length; ++i) {
            // The delimiter itself is not encoded. {"a b", "c"} with "," gives "a+b,c", and an
            // empty array gives "".
            if (i > 0) {
                sb.append(delim);
            }
            sb.append(urlEncode(strings[i]));
        }

        return sb.toString();
    }

    public static String base64Encode(byte[] raw) {
        if (raw == null) return null;
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(raw, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String base64encoded) {
        if (base64encoded == null) return null;
        try {
            // Any failure, such as malformed padding, returns an empty array instead of throwing;
            // null input returns null.
            return Base64.decode(base64encoded, Base64.DEFAULT);
        } catch (Throwable e) {
            return new byte[0];
        }
    }

    public static byte[] base64DecodeRange(byte[] base64encoded, int ptr, int bytes) {
        if (base64encoded == null) return null;
        try {
            // Decodes only the slice of bytes length starting at ptr, and also returns an empty
            // array on failure.
            return Base64.decode(base64encoded, ptr, bytes, Base64.DEFAULT);
        } catch (Throwable e) {
            return new byte[0];
        }
    }
}
