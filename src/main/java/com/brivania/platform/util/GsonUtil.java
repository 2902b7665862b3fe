package com.brivania.platform.util;

import com.google.gson.Gson;

/**
 * Hands out the Gson the platform parses the server's data with.
 */
public class GsonUtil {
    /**
     * One shared instance; Gson is thread-safe, so every caller may reuse it.
     */
    private static final Gson GSON = new Gson();

    public Gson getGson() {
        return GSON;
    }
}
