/*
 * Lazily created singleton that reads the ad-tracking extra JSON string from core config at
 * construction and caches it. Each key lookup re-parses the cached string. Calling init again
 * reloads the string from core config.
 */
package com.brivania.combine.manager;

import android.app.Application;

import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYJSONUtils;

import org.json.JSONObject;

public class FYCombineADTrackingConfigManager {


    private static FYCombineADTrackingConfigManager instance;
    //广告监测扩展字段
    public String FY_COMBINE_AD_TRACKING_JSON = "";



    private FYCombineADTrackingConfigManager() {
        init();
    }

    public static FYCombineADTrackingConfigManager getInstance() {
        if (instance == null) {
            instance = new FYCombineADTrackingConfigManager();
        }
        return instance;
    }

    /**
     * A null or empty cached string returns "" without parsing, and an absent key also returns "",
     * so callers never get null from this method.
     */
    public String getCombineADTrackingExtra(String key) {
        if (FY_COMBINE_AD_TRACKING_JSON == null || "".equals(FY_COMBINE_AD_TRACKING_JSON)) {
            return "";
        } else {
            final JSONObject jsonObject = FYJSONUtils.jsonToJSONObject(FY_COMBINE_AD_TRACKING_JSON);
            return jsonObject.optString(key, "");
        }
    }

    public void init() {
        final Application application = FYAPP.getInstance().getApplication();
        FY_COMBINE_AD_TRACKING_JSON = FYCoreConfigManager.getInstance().getCombineADTrackingExtraJson(application);
    }
}
