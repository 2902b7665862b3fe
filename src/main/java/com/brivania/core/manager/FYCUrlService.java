package com.brivania.core.manager;

import com.brivania.core.utils.FYStringUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The server environment of the settings file: "environment" ("dev", "sit", else production) and,
 * for "dev", the "devURLMap" object (name -> base URL) that each URL manager reads its key from.
 */
public class FYCUrlService {

    private static FYCUrlService instance;

    private final String environmentType;
    private final Map<String, String> devURLMap;

    private FYCUrlService() {
        // Settings are read once per process; changes in the file need a restart.
        JSONObject config = FYCoreConfigManager.getInstance().config;
        // "" when absent, which counts as production.
        environmentType = config.optString("environment");
        JSONObject map = config.optJSONObject("devURLMap");
        if (map == null) {
            devURLMap = null;
        } else {
            devURLMap = new HashMap<>();
            for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every value is kept as text; a non-text value becomes its string form.
                devURLMap.put(key, map.optString(key));
            }
        }
    }

    public static FYCUrlService getInstance() {
        if (instance == null) {
            instance = new FYCUrlService();
        }
        return instance;
    }

    public String getEnvironmentType() {
        return environmentType;
    }

    /** null when the settings have no "devURLMap". */
    public Map<String, String> getDevURLMap() {
        return devURLMap;
    }

    /**
     * A URL manager's base URL for the environment (FYPayUrlManager's pattern): in dev the dev URL
     * map's devKey, else devURL; in sit sitURL; else proURL.
     */
    public String getBaseURL(String devKey, String devURL, String sitURL, String proURL) {
        // The match is exact and case-sensitive, so "DEV" means production.
        if ("dev".equals(environmentType)) {
            String mapped = devURLMap == null ? null : devURLMap.get(devKey);
            // An absent or empty entry falls back to the dev default.
            return FYStringUtils.isEmpty(mapped) ? devURL : mapped;
        } else if ("sit".equals(environmentType)) {
            return sitURL;
        }
        return proURL;
    }
}
