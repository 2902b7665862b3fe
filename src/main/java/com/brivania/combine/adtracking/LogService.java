/*
 * Returns a fresh log builder preset with this module's project name and version plus the game's
 * app_id and channel_id, so callers can add event fields and send.
 */
package com.brivania.combine.adtracking;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.trace.FYCLogService;

public class LogService{
    public static FYCLogService.Builder init(){
        return new FYCLogService.Builder()
                .projectVersion("3.4.22")
                .project("ADTfeiyu3")
                .addExtra("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID)
                .addExtra("channel_id",FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
    }
}
