package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.os.Process;

/** The app's process: whether this is the main one (named after the package), and ending it. */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static boolean isInMainProcess(Context context) {
        String name = com.bytedance.ttgame.tob.gradle.compliance.ProcessUtils.getCurProcessName(context);
        // An unknown process name counts as the main process, so main-only setup still runs when
        // the name can't be found.
        return name == null || name.equals(context.getPackageName());
    }

    public static void killCurrentProcess() {
        // Ends this process outright, so code after this call should not be relied on to run.
        Process.killProcess(Process.myPid());
    }
}
