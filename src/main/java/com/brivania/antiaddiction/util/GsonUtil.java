/*
 * Each GsonUtil instance holds its own Gson with default settings.
 */
package com.brivania.antiaddiction.util;

import com.google.gson.Gson;

/**
 * 提供 Gson 实例
 */
public class GsonUtil {

    private final Gson gson = new Gson();

    public Gson getGson() {
        return gson;
    }
}
