/*
 * Checks a SHA1withRSA signature over a string. verify returns false when any argument is null or
 * empty, builds an RSA public key from Base64-encoded X.509 bytes, and checks the Base64 signature
 * against the data's bytes.
 */
package unnamed;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public final class RsaSignatureVerifier {

    public static boolean verify(String publicKeyStr, String dataStr, String sigStr) {

        // TextUtils.isEmpty is true for both null and "", so no decoding is tried on such input.
        if (TextUtils.isEmpty(dataStr) || TextUtils.isEmpty(publicKeyStr)
            || TextUtils.isEmpty(sigStr)) {
            return false;
        }

        PublicKey key = toPublicKey(publicKeyStr);

        return verifySignature(key, dataStr, sigStr);
    }

    private static PublicKey toPublicKey(String pubKeyStr) {
        try {
            byte[] keyByte = UrlEncoder.base64Decode(pubKeyStr);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            // A key whose bytes are not a valid X.509 public key spec makes verify throw
            // IllegalArgumentException instead of returning false.
            return keyFactory.generatePublic(new X509EncodedKeySpec(keyByte));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static boolean verifySignature(PublicKey pk, String dataStr, String sigStr) {
        try {

            Signature sig = Signature.getInstance("SHA1withRSA");

            sig.initVerify(pk);
            // getBytes uses the platform default charset, so the data bytes match the signer's
            // only when both sides encode the string the same way.
            sig.update(dataStr.getBytes());

            // Algorithm, key and signature-format errors below all return false, the same result
            // as a signature that does not match.
            return sig.verify(UrlEncoder.base64Decode(sigStr));
        } catch (NoSuchAlgorithmException e) {

            return false;
        } catch (InvalidKeyException e) {

            return false;
        } catch (SignatureException e) {

            return false;
        }
    }
}
