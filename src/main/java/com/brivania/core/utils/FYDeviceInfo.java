package com.brivania.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.brivania.core.base.FYAPP;

import java.util.UUID;

public class FYDeviceInfo {

    private static final String PREFS = "fy_core_device";

    /** The Android ID, or the random device id where there is none; never null. */
    public static String getDeviceUUID() {
        String androidId = Settings.Secure.getString(FYAPP.getInstance().getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null or empty Android ID falls back to the random id.
        return FYStringUtils.isEmpty(androidId) ? getRandomDeviceId() : androidId;
    }

    /** A random id made on first use and kept for the life of the install. */
    public static synchronized String getRandomDeviceId() {
        SharedPreferences prefs = FYAPP.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("random_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, but the in-memory value is visible at once, so the
            // next call returns the same id.
            prefs.edit().putString("random_device_id", id).apply();
        }
        return id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Apps may not read the IMEI (Android 10+): always "". */
    public static String getIMEI() {
        return "";
    }

    /** Apps may not read the MAC address (Android 6+): always "". */
    public static String getMacAddress() {
        return "";
    }
}
