/*
 * Turns check outcomes into FYHealthListener callbacks and starts or stops the online check timer
 * alongside them. Login check results arrive through checkHealthSuccess or checkHealthFailure with
 * a business status. When that status is OFFLINE_CHECK_STATUS, the online check keeps running and
 * the listener is not told anything. Offline notices and payment limits go to their own listener
 * methods. The listener is one field on the lazily created instance, so setCallBack must run
 * before a result arrives or that result reaches no one.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.antiaddiction.config.Const;
import com.brivania.antiaddiction.listener.FYHealthListener;
import com.brivania.antiaddiction.model.FYANHealthResponse;
import com.brivania.antiaddiction.service.LogService;

/**
 * 绑定业务和回调
 */

public class FYANCallbackManager {

    /**
     * Only one listener is kept; each setCallBack replaces the previous one.
     */
    private FYHealthListener listener;

    private static FYANCallbackManager instance;

    public static FYANCallbackManager getInstance() {
        if (instance == null) {
            instance = new FYANCallbackManager();
        }
        return instance;
    }

    private FYANCallbackManager() {
    }

    public void setCallBack(FYHealthListener listener) {
        this.listener = listener;
    }

    /**
     * 健康检查之后消息回调
     */
    public void checkHealthSuccess(int businessStatus) {
        // The online check starts before the status test, so a pass from either the login flow or
        // the online flow leaves the timer running.
        FYANOnlineCheckManager.getInstance().star();

        if (Const.OFFLINE_CHECK_STATUS == businessStatus) {
            return;
        }

        LogService.init()
                .eventId("15002")
                .desc("回调-loginCheckCallback-健康检查通过")
                .report();

        FYANHealthResponse healthResponse = new FYANHealthResponse();
        healthResponse.setStatus(FYANHealthResponse.FYHealthSuccess);
        healthResponse.setMessage("通过");
        if (listener != null) {
            listener.loginCheckCallback(healthResponse);
        }
    }

    public void checkHealthFailure(int businessStatus) {

        // A failure in the online flow restarts the timer and returns without a login callback;
        // only login-flow failures stop the timer and report no-pass.
        if (Const.OFFLINE_CHECK_STATUS == businessStatus) {
            FYANOnlineCheckManager.getInstance().star();
            return;
        }


        LogService.init()
                .eventId("15002")
                .desc("回调-loginCheckCallback-健康检查不通过")
                .report();
        FYANOnlineCheckManager.getInstance().stop();
        FYANHealthResponse healthResponse = new FYANHealthResponse();
        healthResponse.setStatus(FYANHealthResponse.FYHealthNoPass);
        healthResponse.setMessage("不通过");
        if (listener != null) {
            listener.loginCheckCallback(healthResponse);
        }

    }

    /**
     * 下线检查
     */
    public void offlineCallback() {

        LogService.init()
                .eventId("15002")
                .desc("回调-onlineCheckCallback-通知下线")
                .report();

        FYANOnlineCheckManager.getInstance().stop();

        FYANHealthResponse healthResponse = new FYANHealthResponse();
        healthResponse.setStatus(FYANHealthResponse.FYANHealthOffline);
        healthResponse.setMessage("通知下线");
        if (listener != null) {
            listener.onlineCheckCallback(healthResponse);
        }

    }

    /**
     * 支付通知
     */
    public void showPayLimitCallback(int type) {

        LogService.init()
                .eventId("15002")
                .desc("回调-showPayLimitCallback-支付限制")
                .report();

        FYANHealthResponse healthResponse = new FYANHealthResponse();
        // Only FYAN_HEALTH_PAY_LIMIT maps to status 10003; every other type, unknown values
        // included, is reported as 10004.
        if (type == Const.FYAN_HEALTH_PAY_LIMIT) {
            healthResponse.setStatus(10003);
            healthResponse.setMessage("支付限制");
        } else {
            healthResponse.setStatus(10004);
            healthResponse.setMessage("未实名");
        }

        if (listener != null) {
            listener.showPayAlertCallback(healthResponse);
        }

    }

}
