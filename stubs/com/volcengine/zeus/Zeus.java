package com.volcengine.zeus;

import android.app.Application;

import com.volcengine.zeus.plugin.Plugin;

/**
 * Stand-in for the Zeus plugin framework (outside code). It can be initialised, but no plugin
 * packages are shipped with this build, so every plugin lookup finds none.
 */
public final class Zeus {
    private static Application application;

    private Zeus() {
    }

    public static synchronized void init(Application app) {
        application = app;
    }

    public static synchronized boolean hasInit() {
        return application != null;
    }

    /** The installed plugin of that package, or null: none is installed here. */
    public static Plugin getPlugin(String pkgName) {
        return null;
    }
}
