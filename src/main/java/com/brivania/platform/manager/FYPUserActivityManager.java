package com.brivania.platform.manager;

import java.util.Map;

/**
 * Holds the listener of the user-center host: a bind result refreshes it, a logout closes it. The
 * page registers while it is open; the flows that end elsewhere (WeChat, TapTap, one-click) tell
 * it through here.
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

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        /** A flow the page waits for has finished. */
        void result(Map<String, Object> result);
        /** The login ended (token no longer valid). */
        void logout();
    }
}
