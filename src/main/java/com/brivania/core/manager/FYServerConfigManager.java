package com.brivania.core.manager;

import java.util.UUID;

/**
 * Request time and the id of this start-up, sent with signed requests.
 */
public class FYServerConfigManager {

    private static FYServerConfigManager instance;

    /**
     * Made once per process, so every request of one start sends the same id.
     */
    private final String startUpId = UUID.randomUUID().toString();

    public static FYServerConfigManager getInstance() {
        if (instance == null) {
            instance = new FYServerConfigManager();
        }
        return instance;
    }

    /** Epoch seconds as text. */
    public String getServerTime() {
        // Whole seconds, truncated: 12345999 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** One id per process start. */
    public String getStartUpId() {
        return startUpId;
    }
}
