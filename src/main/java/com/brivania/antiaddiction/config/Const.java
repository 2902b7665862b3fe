/*
 * Shared integer codes and string keys for the anti-addiction flow. They cover the client_action
 * values returned by the login and online checks, the page types passed to the real-name screens,
 * and the business statuses that tell FYANCallbackManager whether a result came from the login
 * check or the online check. They also hold the Bundle argument keys and the payment types that
 * showPayLimitCallback maps to statuses.
 */
package com.brivania.antiaddiction.config;

/**
 * 常量配置类
 */

public class Const {

    /**
     * 验证通过
     */
    public static final int ACTION_SUCCESS = 1;
    /**
     * 首次登录验证
     */
    public static final int ACTION_NAME_VERIFICATION = 2;
    /**
     * 监护人时验证
     */
    public static final int ACTION_GUARDIAN_NAME_VERIFICATION = 3;
    /**
     * SDK提示
     */
    public static final int ACTION_SDK_TIP = 4;
    /**
     * 实名认证（带登录检查）
     */
    public static final int ACTION_LOGIN_GUARDIAN_NAME_VERIFICATION = 5;

    /**
     * 打开用户实名认证界面
     */
    public static final int NAME_VERIFICATION_PAGE = 20;
    /**
     * 打开监护人实名认证界面
     */
    public static final int GUARDIAN_NAME_VERIFICATION_PAGE = 30;

    /**
     * 子监护人实名还认证
     */
    public static final int SUB_GUARDIAN_NAME_VERIFICATION_PAGE = 40;
    /**
     * 携带登录检查的监护人
     */
    public static final int GUARDIAN_LOGIN_NAME_VERIFICATION_PAGE = 70;


    /**
     * in login check
     */
    public static final int LOGIN_CHECK_STATUS = 50;

    /**
     * in offline check
     */
    public static final int OFFLINE_CHECK_STATUS = 60;

    /**
     * in login parent action
     */
    public static final int LOGIN_PARENT_CHECK_STATUS = 7;

    /**
     * Bundle keys under which FYRealNameFragmentManager stores the business status, page type and
     * message; anything reading those fragment arguments must use the same keys.
     */
    public final static String businessStatus = "businessStatus";
    public final static String type = "type";
    public final static String MSG = "msg";

    /**
     * 支付限制
     */
    public static final int FYAN_HEALTH_PAY_LIMIT = 9001;

    /**
     * 支付未实名认证
     */
    public static final int FYAN_HEALTH_PAY_NO_REALNAME = 9002;

}
