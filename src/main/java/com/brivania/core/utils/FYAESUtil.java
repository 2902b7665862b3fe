package com.brivania.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC with PKCS5 padding. Key and IV are the first 16 bytes of the app key (zero-padded
 * when shorter); the cipher text travels as Base64 without line breaks.
 */
public class FYAESUtil {

    /** "" for null text. */
    public static String aesCBCEncrypt(String plain, String key) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure surfaces as an unchecked exception, not as "".
            throw new IllegalStateException(e);
        }
    }

    /** null when the text is not a cipher text of this key. */
    public static String aesCBCEDecrypt(String cipherText, String key) {
        try {
            // Bad Base64, a wrong key, bad padding or null text all end in null.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // Longer keys are cut to 16 bytes and shorter ones padded with zero bytes: a 10-byte key
        // gets 6 zeros. key must not be null.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Both sides must derive key and IV this same way to read each other's text.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return cipher;
    }
}
