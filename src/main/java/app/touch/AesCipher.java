/*
 * Encrypts and decrypts UTF-8 strings with AES in ECB mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text; decrypt reverses each step of encrypt.
 */
package app.touch;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public static String encrypt(String plainText, String key) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A null text or key returns null instead of throwing.
        if (plainText == null || key == null)
            return null;

        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used directly as the AES key, so there must be 16, 24 or 32 of
        // them, or init throws InvalidKeyException.
        c.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        byte[] p = c.doFinal(plainText.getBytes("utf-8"));

        // Base64.DEFAULT wraps long output every 76 characters and ends with a newline; decrypt
        // accepts that form.
        return Base64.encodeToString(p, Base64.DEFAULT);
    }

    public static String decrypt(String cipherText, String key)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (cipherText == null || key == null)
            return null;
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        byte[] p = c.doFinal(Base64
                .decode(cipherText, Base64.DEFAULT));
        return new String(p, "utf-8");
    }
}
