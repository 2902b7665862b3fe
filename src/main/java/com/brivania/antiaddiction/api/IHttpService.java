package com.brivania.antiaddiction.api;

import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.model.FYCheckHealthUserInfo;

/**
 * 网络请求相关接口
 */
public interface IHttpService {

    /**
     * 获取防沉迷服务器配置
     * @param httpServiceListener
     */
    void getServerConfig(HttpServiceListener httpServiceListener);

    /**
     * 查询用户的健康状态
     * @param userId
     * @param httpServiceListener
     */
    void getHealthStatus(String userId, HttpServiceListener httpServiceListener);

    /**
     * 查询用户的健康状态，增加了实名时用到的字段
     * @param userId
     * @param ignoreGuardianCheck
     * @param httpServiceListener
     */
    void getHealthStatus(String userId, int ignoreGuardianCheck, HttpServiceListener httpServiceListener);

    /**
     * 防沉迷退出登录时。主动通知；
     * @param userId
     * @param httpServiceListener
     */
    void pingLogout(String userId, HttpServiceListener httpServiceListener);

    /**
     * 提交监护人信息
     * @param account
     * @param certificationNum
     * @param verifyCode
     * @param httpServiceListener
     */
    void submitGuardianPlayer(String account, String certificationNum, String verifyCode, HttpServiceListener httpServiceListener);

    /**
     * 确认监护人信息
     * @param fyCheckHealthUserInfo
     * @param httpServiceListener
     */
    void checkGuardianPlayer(FYCheckHealthUserInfo fyCheckHealthUserInfo, HttpServiceListener httpServiceListener);

    /**
     * Takes the same FYCheckHealthUserInfo as checkGuardianPlayer, with results delivered through
     * the listener.
     */
    void checkCertificationPlayer(FYCheckHealthUserInfo fyCheckHealthUserInfo, HttpServiceListener httpServiceListener);

}
