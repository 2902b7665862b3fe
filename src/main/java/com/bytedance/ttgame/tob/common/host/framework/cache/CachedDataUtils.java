/*
 * Each method finds its preferences file through FrameworkInit's context at call time, then reads
 * or writes one key. Overloads without a repo name use the default file; the others take the file
 * name from the caller. Writes use apply, so they return at once and reach disk in the background.
 */
package com.bytedance.ttgame.tob.common.host.framework.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;

import java.util.HashMap;
import java.util.Map;

/** The SDK's key-value cache: a default repository and named ones, each a preferences file. */
public final class CachedDataUtils {
    /**
     * This file backs every overload that takes no repo argument.
     */
    private static final String DEFAULT_REPO = "gbsdk_cached_data";

    private CachedDataUtils() {
    }

    private static SharedPreferences repo(String name) {
        // MODE_PRIVATE makes the file private to this app; if FrameworkInit.init hasn't run,
        // getContext falls back to the current application.
        return FrameworkInit.INSTANCE.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Map<String, Object> getAll(String repo) {
        // Copies the entries into a new HashMap so the caller can change the result freely; a new
        // or empty file gives an empty map.
        return new HashMap<>(repo(repo).getAll());
    }

    public static void putInt(String repo, String key, int value) {
        repo(repo).edit().putInt(key, value).apply();
    }

    public static void putString(String repo, String key, String value) {
        repo(repo).edit().putString(key, value).apply();
    }

    public static void clear(String repo) {
        // Removes every key in the named file, including keys not written through this class.
        repo(repo).edit().clear().apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return repo(DEFAULT_REPO).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        repo(DEFAULT_REPO).edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return repo(DEFAULT_REPO).getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        repo(DEFAULT_REPO).edit().putLong(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return repo(DEFAULT_REPO).getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        repo(DEFAULT_REPO).edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        repo(DEFAULT_REPO).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return repo(DEFAULT_REPO).getString(key, defValue);
    }
}
