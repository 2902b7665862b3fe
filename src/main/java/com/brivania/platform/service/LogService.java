/*
 * Starts a log builder that carries the platform's version, the project name "FYPlatform", and the
 * game's app and channel ids from the core config as extras.
 */
package com.brivania.platform.service;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.trace.FYCLogService;
import com.brivania.platform.FYPlatform;

/**
 * 类描述：日志记录
 */
public class LogService {

	/**
	 * Each call makes a fresh builder, so extras one caller adds do not reach another.
	 */
	public static FYCLogService.Builder init() {
		return new FYCLogService.Builder().projectVersion(FYPlatform.getInstance().version()).project("FYPlatform")
				.addExtra("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID)
				.addExtra("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
	}

}
