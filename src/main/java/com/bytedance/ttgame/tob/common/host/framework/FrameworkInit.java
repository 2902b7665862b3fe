package com.bytedance.ttgame.tob.common.host.framework;

import android.content.Context;

/**
 * Holds the application context for the host framework (cache, resources, process names). It is set
 * by init() at prepare; before that the current application is taken, so screens and helpers also
 * work when opened first.
 */
public final class FrameworkInit {
    public static final FrameworkInit INSTANCE = new FrameworkInit();

    private volatile Context context;

    private FrameworkInit() {
    }

    public void init(Context context) {
        // Stores the application context, so keeping it in a static field holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        if (context == null) {
            try {
                // Reaches a hidden platform method by reflection. A null answer is returned as is,
                // and the lookup is tried again on the next call.
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application context yet", e);
            }
        }
        return context;
    }
}
