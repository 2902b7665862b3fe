/*
 * Null-safe emptiness tests: a null or zero-length string counts as empty, and isNotNullOrEmpty is
 * its exact negation.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String value) {
        return !isNullOrEmpty(value);
    }
}
