package com.brivania.platform.manager;

import java.util.Map;

/**
 * Holds the listener of the login pages' host (FYPLoginActivity): a login or undo result closes
 * it. The page registers while it is open; the flows that end elsewhere (WeChat, TapTap, one-
 * click) tell it through here.
 */
public class FYPLoginActivityManager {
    private static FYPLoginActivityManager instance;

    private Listener listener;

    public static FYPLoginActivityManager getInstance() {
        if (instance == null) {
            instance = new FYPLoginActivityManager();
        }
        return instance;
    }

    private FYPLoginActivityManager() {
    }

    /**
     * null when no login page is registered. Callers must check for null before use.
     */
    public Listener getListener() {
        return listener;
    }

    /**
     * The page passes null when it closes, so results don't reach a finished page.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        /** A flow the page waits for has finished. */
        void result(Map<String, Object> result);
    }
}
