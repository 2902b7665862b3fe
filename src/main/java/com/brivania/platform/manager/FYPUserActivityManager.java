package com.brivania.platform.manager;

import java.util.Map;

/**
 * Holds the listener of the user-center host: a bind result refreshes it, a logout closes it. No
 * page in this build registers one, so the WeChat flow that tells it through here finds none.
 */
public class FYPUserActivityManager {
    private static FYPUserActivityManager instance;

    private Listener listener;

    public static FYPUserActivityManager getInstance() {
        if (instance == null) {
            instance = new FYPUserActivityManager();
        }
        return instance;
    }

    private FYPUserActivityManager() {
    }

    /**
     * Always null, because nothing in this class sets the field. Callers must check for null.
     */
    public Listener getListener() {
        return listener;
    }

    public interface Listener {
        /** A flow the page waits for has finished. */
        void result(Map<String, Object> result);
        /** The login ended (token no longer valid). */
        void logout();
    }
}
