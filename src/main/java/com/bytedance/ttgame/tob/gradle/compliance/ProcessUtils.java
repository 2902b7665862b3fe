/*
 * Finds the current process name. On Android 9 and later it asks Application directly. On older
 * versions it scans the running app processes from ActivityManager for the entry whose pid matches
 * this process.
 */
package com.bytedance.ttgame.tob.gradle.compliance;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/** The name of the current process, or null when it can't be found. */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static String getCurProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager, a null process list or no matching pid all lead to the null
        // result below, not an exception.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
