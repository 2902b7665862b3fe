package com.brivania.platform.manager;

import java.util.Map;

/**
 * Holds the listener of the history-account (switch login) page: a login result closes it. No page
 * in this build registers one, so the WeChat flow that tells it through here finds none.
 */
public class FYPHistoryActivityManager {
    private static FYPHistoryActivityManager instance;

    private Listener listener;

    public static FYPHistoryActivityManager getInstance() {
        if (instance == null) {
            instance = new FYPHistoryActivityManager();
        }
        return instance;
    }

    private FYPHistoryActivityManager() {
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
    }
}
