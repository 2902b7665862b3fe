/*
 * One shared instance hands out random (version 4) UUIDs as 36-character hyphenated strings, a
 * fresh one on each call.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import java.util.UUID;

public final class UUIDUtils {
    public static final UUIDUtils INSTANCE = new UUIDUtils();

    private UUIDUtils() {
    }

    /** A new random id each call. */
    public String getUUID() {
        return UUID.randomUUID().toString();
    }
}
