/*
 * requestPermissions stores the callback under a fresh request code and starts PermissionActivity
 * with the code, list and close flag as extras. dispatchPermissionResult later takes the callback
 * out by that code and calls it once. A code with no stored callback, or one already answered, is
 * ignored.
 */
package com.bytedance.ttgame.tob.common.host.framework.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions through PermissionActivity and hands the answer to the caller's
 * callback, matched by request code.
 */
public final class PermissionController {

    public interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    /**
     * Starts at 1 and rises by one per request, so no two requests in one process run share a
     * code.
     */
    private static final AtomicInteger NEXT_CODE = new AtomicInteger(1);
    /**
     * An entry stays until dispatchPermissionResult removes it, so a request whose result never
     * arrives keeps its callback.
     */
    private static final Map<Integer, Callback> CALLBACKS = new ConcurrentHashMap<>();

    private PermissionController() {
    }

    /** allowClose lets the player close the request with back. Returns the request code. */
    public static int requestPermissions(Context context, ArrayList<String> permissions, boolean allowClose,
            Callback callback) {
        int requestCode = NEXT_CODE.getAndIncrement();
        CALLBACKS.put(requestCode, callback);
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra("key_request_code", requestCode)
                .putStringArrayListExtra("key_permissions", permissions)
                .putExtra("key_allow_close", allowClose);
        // A context that isn't an activity needs FLAG_ACTIVITY_NEW_TASK to start one; from an
        // activity, the screen opens in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return requestCode;
    }

    public static void dispatchPermissionResult(Activity activity, int requestCode, String[] permissions,
            int[] grantResults) {
        // remove rather than get, so a second result for the same code finds nothing and the
        // callback runs only once.
        Callback callback = CALLBACKS.remove(requestCode);
        if (callback != null) {
            callback.onResult(permissions, grantResults);
        }
    }
}
