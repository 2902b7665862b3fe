/*
 * Hashes text as UTF-8 into a 32-character lowercase hex MD5; any failure, including the
 * NullPointerException from a null text, is rethrown as an IllegalStateException.
 */
package com.brivania.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FYMD5Utils {

    /** 32 lowercase hex characters of the UTF-8 text's MD5. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps two digits per byte: byte -1 becomes 255, printed "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
