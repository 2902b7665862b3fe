package com.obdavex.sandbox.platform.service;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.trace.FYCLogService;

/**
 * Event reports of the sandbox platform, tagged with its project name, app id and channel id.
 */
public class LogService {

    /**
     * Returns a new builder on each call, so extras added for one report don't carry into the
     * next. The ids are read at call time.
     */
    public static FYCLogService.Builder init() {
        return new FYCLogService.Builder()
                .project("FYSandboxPlatform")
                .addExtra("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID)
                .addExtra("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
    }
}
