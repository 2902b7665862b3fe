/*
 * Event-type strings compared by the ad-tracking reporter. The container shown acts only on START,
 * CREATE and PAY.
 */
package com.brivania.combine.config;

/**
 * 广告监测常量
 */
public class FYCombineADTrackingConst {

    public static final String START = "START";//启动事件
    public static final String CREATE = "CREATE";//创建事件
    public static final String ENTER = "ENTER";//进入游戏事件
    public static final String PAY = "PAY";//支付
    public static final String CUSTOM = "CUSTOM";//自定义

}
