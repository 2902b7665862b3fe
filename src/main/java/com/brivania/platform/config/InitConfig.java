package com.brivania.platform.config;

import com.brivania.core.manager.FYCoreConfigManager;

/**
 * The game's settings as the platform reads them. They live once, in core's settings
 * (FYCoreConfigManager); this class only names them the platform's way.
 */
public class InitConfig {
    private static InitConfig instance;

    /**
     * The class holds no state of its own, so every instance reads the same values.
     */
    public static InitConfig getInstance() {
        if (instance == null) {
            instance = new InitConfig();
        }
        return instance;
    }

    private InitConfig() {
    }

    public String getmAppId() {
        // Each getter reads core's field on every call and keeps no copy. Values set in core later
        // show at once.
        return FYCoreConfigManager.getInstance().FY_GAME_APPID;
    }

    public String getmAppKey() {
        return FYCoreConfigManager.getInstance().FY_GAME_APPKEY;
    }

    public String getmChannelId() {
        return FYCoreConfigManager.getInstance().FY_GAME_CHANNELID;
    }

    public String getCompanyId() {
        return FYCoreConfigManager.getInstance().FY_GAME_COMPANYID;
    }

    /** "1" portrait, "0" landscape. */
    public String getmOrientation() {
        return FYCoreConfigManager.getInstance().FY_GAME_ORIENTATION;
    }

    /** "#RRGGBB". */
    public String getThemeColor() {
        return FYCoreConfigManager.getInstance().getThemeColor();
    }

    /** "1" shows the brand logo on the pages. */
    public Object getDisplayLogo() {
        // Returned exactly as stored in the combine extras, not converted to a String.
        return FYCoreConfigManager.getInstance().getCombineExtra("display_logo");
    }
}
