package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the SDK config that ships with the game, the assets file gbsdk_config.json, into a model
 * (CommonConfig and the like). A missing or broken file gives the model's defaults, never null.
 */
public final class ConfigJsonParser {
    public static final String CONFIG_FILE = "gbsdk_config.json";
    private static final String TAG = "ConfigJsonParser";

    private ConfigJsonParser() {
    }

    public static <T> T parse(Context context, Class<T> clazz) {
        T config = null;
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops when read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Gson gives null for an empty file, which falls through to the default below.
            config = new Gson().fromJson(out.toString("UTF-8"), clazz);
        } catch (Exception e) {
            // A missing file, a read error and bad JSON all end here and fall back to defaults.
            ALogger.e(TAG, "read " + CONFIG_FILE + " failed", e);
        }
        if (config == null) {
            try {
                // The model needs a no-argument constructor. Without one this throws
                // IllegalStateException.
                config = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("no default for " + clazz, e);
            }
        }
        return config;
    }
}
