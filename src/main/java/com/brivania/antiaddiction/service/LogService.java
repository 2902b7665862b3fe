/*
 * Gives every log report from this module a common starting point: a new FYCLogService builder
 * already tagged with the project name, its version, and the app and channel ids.
 */
package com.brivania.antiaddiction.service;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.trace.FYCLogService;

public class LogService {
    public static final String Id11001 = "11001";
    public static final String Id11002 = "11002";
    public static final String Id11003 = "11003";
    public static final String Id11004 = "11004";
    public static final String Id11005 = "11005";
    public static final String Id11010 = "11010";

    /**
     * Returns a fresh builder on each call, so extras added for one report never carry into
     * another.
     */
    public static FYCLogService.Builder init() {
        return new FYCLogService.Builder()
                .projectVersion("3.3.52")
                .project("FYAntiAddiction")
                .addExtra("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID)
                .addExtra("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
    }
}
