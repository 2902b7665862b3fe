package com.brivania.core.manager;

import android.app.Application;

import com.brivania.core.base.FYAPP;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The game's SDK settings, read once from the app's assets file {@value #CONFIG_FILE}.
 */
public class FYCoreConfigManager {

    public static final String CONFIG_FILE = "fy_game_config.json";

    private static FYCoreConfigManager instance;

    public String FY_GAME_APPID;
    public String FY_GAME_APPKEY;
    public String FY_GAME_CHANNELID;
    public String FY_GAME_COMPANYID;
    /** "1" portrait, "0" landscape. */
    public String FY_GAME_ORIENTATION;

    final JSONObject config;

    private FYCoreConfigManager() {
        // Read on the first getInstance call; if FYAPP has no Application yet, the read fails and
        // the settings stay empty for this process.
        config = readConfig();
        // optString gives "" for a missing key, never null.
        FY_GAME_APPID = config.optString("app_id");
        FY_GAME_APPKEY = config.optString("app_key");
        FY_GAME_CHANNELID = config.optString("channel_id");
        FY_GAME_COMPANYID = config.optString("company_id");
        FY_GAME_ORIENTATION = config.optString("orientation");
    }

    public static FYCoreConfigManager getInstance() {
        if (instance == null) {
            instance = new FYCoreConfigManager();
        }
        return instance;
    }

    /** The whole settings file; an empty object when the file is missing or unreadable. */
    private static JSONObject readConfig() {
        try {
            InputStream in = FYAPP.getInstance().getApplication().getAssets().open(CONFIG_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies until read reports no more bytes; the whole file is held in memory before
            // parsing.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Read as UTF-8; text that is not one JSON object gives the empty settings.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** "#RRGGBB", for Color.parseColor. */
    public String getThemeColor() {
        // The default is used when the key is missing.
        return config.optString("theme_color", "#1D67FA");
    }

    /** A value of the settings' "combine" object, "" when absent. */
    public String getCombineExtra(String key) {
        JSONObject combine = config.optJSONObject("combine");
        return combine == null ? "" : combine.optString(key);
    }

    /** The settings' "combine_ad_tracking" object as JSON text, "" when absent. */
    public String getCombineADTrackingExtraJson(Application application) {
        JSONObject tracking = config.optJSONObject("combine_ad_tracking");
        return tracking == null ? "" : tracking.toString();
    }
}
