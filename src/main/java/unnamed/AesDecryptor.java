/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding and returns the plaintext as a
 * String in the platform default charset. The key and IV are rebuilt on every call by unmasking
 * the stored arrays through xorBytes.
 */
package unnamed;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor {
    // XOR-masked AES key; placeholder value
    private static final byte[] maskedKey = new byte[32];
    private static final byte[] maskedIv = {98, 56, -82, 80, 115, -9, -81, -113, -89, -56, -114, -99, -93, 85, -10, -118};

    /**
     * Malformed Base64 makes Base64.decode throw IllegalArgumentException. A wrong key, IV or
     * padding surfaces as a GeneralSecurityException such as BadPaddingException.
     */
    public static String decrypt(String encryptedString) throws GeneralSecurityException {
        byte[] encryptedByteArray = Base64.decode(encryptedString, Base64.DEFAULT);
        byte[] xorIv = xorBytes(maskedIv);
        IvParameterSpec ivParameterSpec = new IvParameterSpec(xorIv);
        byte[] xorKey = xorBytes(maskedKey);
        SecretKeySpec secretKey = new SecretKeySpec(xorKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
        byte[] decryptedByteArray = cipher.doFinal(encryptedByteArray);
        String decryptedString = new String(decryptedByteArray);
        return decryptedString;
    }

    // Unmasks a stored value: each byte is XORed with (index + 80).
    private static byte[] xorBytes(byte[] array) {
        byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            // Because + binds tighter than ^, this is array[i] ^ (i + 80): index 0 uses 80 and
            // index 15 uses 95.
            result[i] = (byte) (array[i] ^ i + 80);
        }
        return result;
    }
}
