/*
 * Gateway base addresses for the development, SIT and production environments, plus separate
 * production and SIT hosts for the overseas gateway.
 */
package com.brivania.combine.config;

/**
 * Service 全局常量
 */

public class FYCombineConst {
	
	public static final String FY_COMBINE_SIT_URL = "https://sit-gate.sdk.example";
	public static final String FY_COMBINE_PRO_URL = "https://gate.sdk.example";
	public static final String FY_COMBINE_DEV_URL = "http://dev-gate.sdk.example";
	public static final String FY_COMBINE_OVERSEA_PRO_URL = "https://sg-gate.sdk-global.example";
	public static final String FY_SIT_COMBINE_OVERSEA_PRO_URL = "https://sit-sg-gate.sdk-global.example";
}
