package com.bytedance.ttgame.tob.common.host.framework.util;

/** A 64-bit hash of a string (the polynomial string hash over a long); 0 for null. */
public final class HashUtil {

    private HashUtil() {
    }

    public static long longHashCode(String value) {
        long hash = 0;
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                // Overflow wraps silently, as with String.hashCode. For example, "ab" gives
                // 31*97+98 = 3105, and an empty string gives 0, the same as null.
                hash = 31 * hash + value.charAt(i);
            }
        }
        return hash;
    }
}
