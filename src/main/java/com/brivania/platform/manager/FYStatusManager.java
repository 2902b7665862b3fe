package com.brivania.platform.manager;

/**
 * States of the SDK's optional parts. Only one is asked for: whether the one-click (carrier)
 * login SDK was initialised (FYPlatform.init), which decides if the phone button offers one-click
 * login.
 */
public class FYStatusManager {
    private static FYStatusManager instance;

    /**
     * false until init sets it. One-click login is not offered before then.
     */
    private boolean initShanYanStatus;

    public static FYStatusManager getInstance() {
        if (instance == null) {
            instance = new FYStatusManager();
        }
        return instance;
    }

    private FYStatusManager() {
    }

    public boolean isInitShanYanStatus() {
        return initShanYanStatus;
    }

    public void setInitShanYanStatus(boolean initShanYanStatus) {
        this.initShanYanStatus = initShanYanStatus;
    }
}
