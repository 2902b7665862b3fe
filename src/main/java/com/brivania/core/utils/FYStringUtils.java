/*
 * Small null-tolerant string helpers and a random identifier.
 */
package com.brivania.core.utils;

import java.util.UUID;

public class FYStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** null becomes "". */
    public static String clearNull(String str) {
        return str == null ? "" : str;
    }

    /** 32 hex characters. */
    public static String getRandomUUID() {
        // The 36-character UUID text loses its four hyphens, leaving 32.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
