/*
 * Computes Base64 digests of text: SHA-1 for a plain hash and HMAC-SHA1 for a keyed one, both
 * without line breaks and trimmed. Strings become bytes in the platform default charset. A missing
 * algorithm or rejected key is rethrown as RuntimeException.
 */
package unnamed;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Hashes {
    public static String sha1Base64(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.reset();
            digest.update(text.getBytes());
            // NO_WRAP: no line breaks appear in the result.
            return new String(Base64.encode(digest.digest(), Base64.NO_WRAP)).trim();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String hmacSha1Base64(String key, String text) {
        SecretKeySpec secretKeySpec;
        try {
            // An empty key makes SecretKeySpec throw IllegalArgumentException, which is not caught
            // here.
            secretKeySpec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(secretKeySpec);
            return new String(Base64.encode(mac.doFinal(text.getBytes()), Base64.NO_WRAP)).trim();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e2) {
            throw new RuntimeException(e2);
        }
    }
}
