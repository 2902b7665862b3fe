/*
 * Logs at debug level under one tag; a null message prints as "null".
 */
package com.brivania.core.utils;

import android.util.Log;

public class FYLog {

    private static final String TAG = "FYSDK";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
