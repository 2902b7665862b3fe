/*
 * Defines event ids and returns a new FYCLogService builder on each init call, preset with the
 * project name and version plus the game app and channel ids from FYCoreConfigManager. Callers
 * then add the event id, description and extras, and finish with report.
 */
package com.brivania.platform.pay.service;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.trace.FYCLogService;

/**
 * 类描述：日志记录
 */
public class LogService {
	public static final String Id50001 = "50001";
	public static final String Id50002 = "50002";
	public static final String Id50003 = "50003";
	public static final String Id50004 = "50004";
	public static final String Id50005 = "50005";
	
	public static FYCLogService.Builder init() {
		return new FYCLogService.Builder().projectVersion("3.3.56").project("FYPay")
				.addExtra("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID)
				.addExtra("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
	}

}
