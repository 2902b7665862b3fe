/*
 * Keeps a periodic online check for the current player. star builds one FYTimer on first use and
 * sets isRuning. Each tick is skipped when the check is stopped or the last report is too recent;
 * otherwise it records the server time and calls requestPing. The server's client_action then only
 * logs on a pass or an unknown value, or opens a real-name page or tip through FYANNavigater
 * tagged OFFLINE_CHECK_STATUS, the status FYANCallbackManager uses to keep the timer running
 * without a login callback.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.antiaddiction.config.Const;
import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.model.FYANInitConfig;
import com.brivania.antiaddiction.model.FYANUserInfo;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.antiaddiction.model.FYOnlineCheckResult;
import com.brivania.antiaddiction.navigater.FYANNavigater;
import com.brivania.antiaddiction.service.HttpService;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.GsonUtil;
import com.google.gson.Gson;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYTimer;

/**
 * 在线检验管理
 */

public class FYANOnlineCheckManager {

    private static FYANOnlineCheckManager instance;
    /**
     * Fallback interval used when the config's ping_interval is zero or negative; it is public and
     * mutable, and a change affects later pingInterval calls.
     */
    public static int TIMER_DELAY = 60;//定时器间隔时间，服务器可配置
    /**
     * Holds the server time captured on each accepted tick and stays empty until the first one,
     * which lets checkInterval allow the first tick without a test.
     */
    private String lastTime; //上次上报时间
    private boolean isRuning; //时钟是否启动
    private FYTimer mTimer;
    private GsonUtil gsonUtil;
    private Gson gson;

    public static FYANOnlineCheckManager getInstance() {
        if (instance == null) {
            instance = new FYANOnlineCheckManager();
        }
        return instance;
    }

    private FYANOnlineCheckManager() {

        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
    }

    /**
     * 启动
     */
    public void star() {

        String unionId = getUnionId();

        LogService.init()
                .eventId("15005")
                .desc("在线检查业务-启动")
                .addJsonExtra("unionId", unionId)
                .report();

        // The interval is read only when the timer is first built; later star calls keep the
        // original interval even if the config has changed since.
        int delay = pingInterval();
        if (mTimer == null) {
            mTimer = new FYTimer();
            mTimer.setIntervalSecond(delay);
            mTimer.setListener(mTimerListener);
            mTimer.start(1L);
        }
        isRuning = true;
    }

    /**
     * 关闭计时
     */
    public void stop() {

        String unionId = getUnionId();

        LogService.init()
                .eventId("15005")
                .desc("在线检查业务-停止")
                .addJsonExtra("unionId", unionId)
                .report();

        // Only the flag changes; the timer keeps firing, and onTick returns early until star sets
        // the flag again.
        isRuning = false;
    }


    /**
     * 获取间隔时间
     */
    private int pingInterval() {

        int delay = TIMER_DELAY;

        FYANInitConfig fyanInitConfig = FYModelManger.getInstance().getInitConfig();
        if (fyanInitConfig == null) {
            return delay;
        }

        delay = fyanInitConfig.getPing_interval();
        // Example: a ping_interval of 0 or -5 falls back to TIMER_DELAY (60), while 30 is used as
        // is.
        if (delay <= 0) {
            delay = TIMER_DELAY;
        }

        return delay;
    }

    private FYTimer.FYTimerListener mTimerListener = new FYTimer.FYTimerListener() {
        @Override
        public void onTick() {

            if (!isRuning) {
                FYLog.d("isRuning is false");
                return;
            }

            // This runs before lastTime is updated, so a rejected tick leaves the old time in
            // place and the next tick measures from the same reference.
            if (!checkInterval()) {
                FYLog.d("计时器间隔时间太短");
                return;
            }

            //记录上次上报时间
            lastTime = FYServerConfigManager.getInstance().getServerTime();

            //上报
            requestPing();
        }

        @Override
        public void onFinish() {

        }
    };

    private boolean checkInterval() {

        // An empty lastTime (first tick) skips the test, and a failure to parse either time is
        // logged with the tick still allowed.
        if (!FYStringUtils.isEmpty(lastTime)) {
            try {
                String currentTime = FYServerConfigManager.getInstance().getServerTime();
                long current = Long.valueOf(currentTime);

                long last = Long.valueOf(lastTime);
                // abs makes the check symmetric, so a server time that moved backwards is measured
                // the same way as one that moved forward.
                long elapsed = Math.abs(current - last);
                // With an interval of 10 or less, minInterval is zero or below, so every tick is allowed.
                long minInterval = pingInterval() - 10;
                // Example: with an interval of 60, minInterval is 50; an elapsed value of 30 is
                // rejected and the ping waits for a later tick, while 55 passes.
                if (elapsed < minInterval) {

                    LogService.init()
                            .eventId("15005")
                            .desc("在线检查业务-上报间隔时间过短")
                            .addExtra("currentTime", currentTime)
                            .addExtra("lastTime", lastTime)
                            .addExtra("t1", String.valueOf(elapsed))
                            .addExtra("t2", String.valueOf(minInterval))
                            .report();

                    return false;
                }
            } catch (Exception e) {
                FYLog.d(e.toString());
            }
        }
        return true;

    }

    /**
     * 上报
     */
    private void requestPing() {

        // The id is captured once so the logs in the callback name the player the ping was sent
        // for, even if FYANUserManager changes meanwhile; it is empty when no user has been set.
        final String pingUnionId = getUnionId();

        HttpService.getInstance().pingLogout(pingUnionId, new HttpServiceListener() {
            @Override
            public void result(FYHealthServerResponse serverRespone) {

                // A non-zero status is only logged: there is no retry, no stop and no callback, so
                // the next accepted tick simply pings again.
                if (serverRespone.getStatus() == 0) {
                    try {
                        String data = String.valueOf(serverRespone.getDataValue("data"));
                        FYOnlineCheckResult healthResult = gson.fromJson(data, FYOnlineCheckResult.class);

                        int clientAction = healthResult.getClient_action();
                        String clientActionMsg = healthResult.getClient_action_msg();

                        // ACTION_SUCCESS and unknown values only log, and the other handled
                        // actions open UI; ACTION_GUARDIAN_NAME_VERIFICATION (3) has no case and
                        // is logged as unknown.
                        switch (clientAction) {

                            case Const.ACTION_SUCCESS: //验证通过

                                LogService.init()
                                        .eventId("15005")
                                        .addJsonExtra("unionId", pingUnionId)
                                        .desc("在线检查业务-通过")
                                        .report();

                                break;
                            case Const.ACTION_NAME_VERIFICATION: //首次登录

                                LogService.init()
                                        .eventId("15005")
                                        .addJsonExtra("unionId", pingUnionId)
                                        .desc("在线检查业务-拉起玩家实名认证")
                                        .report();

                                handleRealNameVerificationAction(healthResult);
                                break;
                            case Const.ACTION_SDK_TIP: //SDK提示

                                LogService.init()
                                        .eventId("15005")
                                        .addJsonExtra("unionId", pingUnionId)
                                        .desc("在线检查业务-防沉迷提醒")
                                        .report();

                                handleSDKTipAction(clientActionMsg);
                                break;
                            case Const.ACTION_LOGIN_GUARDIAN_NAME_VERIFICATION://实名认证（带登录检查）

                                LogService.init()
                                        .eventId("15005")
                                        .addJsonExtra("unionId", pingUnionId)
                                        .desc("在线检查业务-拉起监护人提示认证")
                                        .report();

                                handleGuardianLoginNameVerificationAction(healthResult);
                                break;
                            default:

                                LogService.init()
                                        .eventId("15005")
                                        .addJsonExtra("unionId", pingUnionId)
                                        .desc("在线检查业务-未知状态")
                                        .report();

                                break;
                        }

                    } catch (Exception e) {

                        // A parse failure, including a null result from a missing data field, is
                        // logged, and the timer keeps ticking.
                        FYLog.d("在线检查JSON解析报错:" + e.toString());

                        LogService.init()
                                .eventId("15005")
                                .desc("在线检查业务-服务端返回失败-JSON解析报错")
                                .level("error")
                                .addExtra("code", String.valueOf(serverRespone.getStatus()))
                                .addJsonExtra("message", e.toString())
                                .addJsonExtra("unionId", pingUnionId)
                                .report();

                    }
                } else {

                    LogService.init()
                            .eventId("15005")
                            .desc("在线检查业务-服务端返回失败")
                            .level("error")
                            .addExtra("code", String.valueOf(serverRespone.getStatus()))
                            .addJsonExtra("message", serverRespone.getMessage())
                            .addJsonExtra("unionId", pingUnionId)
                            .report();

                }

            }
        });
    }

    /**
     * 拉起实名认证
     */
    private void handleRealNameVerificationAction(FYOnlineCheckResult healthResult) {
        FYANNavigater.doRealName(Const.OFFLINE_CHECK_STATUS, Const.NAME_VERIFICATION_PAGE, healthResult.getClient_action_msg());
    }

    /**
     * 拉起监护人实名认证
     */
    private void handleGuardianLoginNameVerificationAction(FYOnlineCheckResult healthResult) {
        // Both real-name handlers here use OFFLINE_CHECK_STATUS, unlike the login flow, which tags
        // the guardian page with ACTION_LOGIN_GUARDIAN_NAME_VERIFICATION.
        FYANNavigater.doRealName(Const.OFFLINE_CHECK_STATUS, Const.GUARDIAN_LOGIN_NAME_VERIFICATION_PAGE, healthResult.getClient_action_msg());
    }

    /**
     * SDK 弹窗，防沉迷提示
     */
    private void handleSDKTipAction(String clientActionMsg) {
        FYANNavigater.showSDKTip(Const.OFFLINE_CHECK_STATUS, clientActionMsg);
    }


    /**
     * Shared by the logging and requestPing; returns an empty string when the login check has
     * recorded no user info.
     */
    private String getUnionId() {

        String unionId = "";
        FYANUserInfo fyanUserInfo = FYANUserManager.getInstance().getUserInfo();

        if (fyanUserInfo != null) {
            unionId = fyanUserInfo.getUnionId();
        }

        return unionId;
    }

}
