package com.bytedance.frankie;

import android.content.Context;

/**
 * Stand-in for the Frankie hotfix SDK (outside code). init() sets up its configuration (until then
 * getFrankieConfig() is null, which callers read as "main process not ready"); no patch is ever
 * downloaded here, so loadLocalPatch() finds none.
 */
public final class Frankie {
    private static final Frankie INSTANCE = new Frankie();

    private volatile FrankieConfig config;

    private Frankie() {
    }

    public static Frankie getInstance() {
        return INSTANCE;
    }

    public FrankieConfig getFrankieConfig() {
        return config;
    }

    /** Returns whether hotfix is usable in this process: patches are applied in the main process. */
    public synchronized boolean init(Context context, boolean isMainProcess) {
        if (config == null) {
            config = new FrankieConfig("frankie_patch");
        }
        return isMainProcess;
    }

    /** Returns whether a local patch was loaded: there is none. */
    public boolean loadLocalPatch() {
        return false;
    }
}
