/*
 * Runs the login health check for a player and routes the server's decision. checkHealth records
 * the player in FYANUserManager, then asks HttpService for the health status. A status-0 response
 * is parsed into FYLoginCheckResult, stored in FYModelManger and dispatched on client_action. A
 * pass or a failure goes straight to FYANCallbackManager with LOGIN_CHECK_STATUS, which starts or
 * stops the online check and notifies the listener. Real-name and tip actions instead open screens
 * through FYANNavigater and make no callback here.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.antiaddiction.config.Const;
import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.model.FYANUserInfo;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.antiaddiction.model.FYLoginCheckResult;
import com.brivania.antiaddiction.navigater.FYANNavigater;
import com.brivania.antiaddiction.service.HttpService;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.GsonUtil;
import com.google.gson.Gson;
import com.brivania.core.utils.FYLog;

/**
 * 登陆检测管理
 */

public class FYANLoginCheckManager {

    private static FYANLoginCheckManager instance;
    private GsonUtil gsonUtil;
    private Gson gson;

    public static FYANLoginCheckManager getInstance() {
        if (instance == null) {
            instance = new FYANLoginCheckManager();
        }
        return instance;
    }

    private FYANLoginCheckManager() {

        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();

    }

    public void checkHealth(String unionId) {

        // 记录本次检查的玩家，实名页面和在线检查读取
        FYANUserInfo userInfo = new FYANUserInfo();
        userInfo.setUnionId(unionId);
        // The user is stored before the request, so the online check's getUnionId sees this player
        // even while the response is pending; a second call replaces the first player.
        FYANUserManager.getInstance().setUserInfo(userInfo);

        HttpService.getInstance().getHealthStatus(unionId, new HttpServiceListener() {
            @Override
            public void result(FYHealthServerResponse serverRespone) {
                //正常返回

                if (serverRespone.getStatus() == 0) {
                    resultHealthSuccess(serverRespone);
                } else {

                    LogService.init()
                            .eventId("15004")
                            .desc("登录检查业务-服务端返回失败")
                            .level("error")
                            .addJsonExtra("code", String.valueOf(serverRespone.getStatus()))
                            .addJsonExtra("message", String.valueOf(serverRespone.getMessage()))
                            .report();

                    //不通过
                    callBackNoPassClientAction();
                }

            }
        });
    }

    private void resultHealthSuccess(FYHealthServerResponse serverRespone) {

        try {
            String data = String.valueOf(serverRespone.getDataValue("data"));
            // If data is absent, it reaches Gson as the text null and yields a null result; the
            // next line stores that null, and getClient_action then throws, landing in the catch
            // below as a no-pass.
            FYLoginCheckResult healthResult = gson.fromJson(data, FYLoginCheckResult.class);

            //保存数据model
            FYModelManger.getInstance().setLoginCheckResult(healthResult);

            int clientAction = healthResult.getClient_action();
            // Only values 1, 2, 4 and 5 are handled; ACTION_GUARDIAN_NAME_VERIFICATION (3) and any
            // other value fall to default and are reported as no-pass.
            switch (clientAction) {
                case Const.ACTION_SUCCESS:

                    LogService.init()
                            .eventId("15004")
                            .desc("登录检查业务-通过")
                            .report();

                    //验证通过
                    callBackSuccessAction();

                    break;
                case Const.ACTION_NAME_VERIFICATION:

                    LogService.init()
                            .eventId("15004")
                            .desc("登录检查业务-拉起玩家实名认证")
                            .report();

                    //首次登录
                    handleRealNameVerificationAction(healthResult);

                    break;
                case Const.ACTION_SDK_TIP:

                    LogService.init()
                            .eventId("15004")
                            .desc("登录检查业务-防沉迷提醒")
                            .report();

                    //防沉迷提醒
                    handleSdkTipAction(healthResult);

                    break;
                case Const.ACTION_LOGIN_GUARDIAN_NAME_VERIFICATION:

                    LogService.init()
                            .eventId("15004")
                            .desc("登录检查业务-拉起监护人实名认证")
                            .report();

                    //拉起实名认证
                    handleGuRealNameVerificationAction(healthResult);

                    break;
                default:
                    //不通过
                    callBackNoPassClientAction();
                    break;
            }
        } catch (Exception e) {
            FYLog.d("服务端返回数据JSON解析失败:" + e.toString());

            LogService.init()
                    .eventId("15004")
                    .desc("登录检查业务-JSON解析报错")
                    .level("error")
                    .addJsonExtra("message", e.toString())
                    .report();
            //不通过
            callBackNoPassClientAction();
        }
    }


    /**
     * 检验通过回调
     */
    private void callBackSuccessAction() {
        // LOGIN_CHECK_STATUS keeps FYANCallbackManager on its login path, so the listener gets
        // loginCheckCallback rather than the silent online-check branch.
        FYANCallbackManager.getInstance().checkHealthSuccess(Const.LOGIN_CHECK_STATUS);
    }

    /**
     * 拉起实名认证
     */
    private void handleRealNameVerificationAction(FYLoginCheckResult healthResult) {
        FYANNavigater.doRealName(Const.LOGIN_CHECK_STATUS, Const.NAME_VERIFICATION_PAGE, healthResult.getClient_action_msg());
    }

    /**
     * 拉起监护人实名认证
     */
    private void handleGuRealNameVerificationAction(FYLoginCheckResult healthResult) {
        // Unlike the other handlers here, the guardian page is given
        // ACTION_LOGIN_GUARDIAN_NAME_VERIFICATION (5) as its business status instead of
        // LOGIN_CHECK_STATUS, so anything consuming that status sees a different value on this
        // path.
        FYANNavigater.doRealName(Const.ACTION_LOGIN_GUARDIAN_NAME_VERIFICATION, Const.GUARDIAN_LOGIN_NAME_VERIFICATION_PAGE, healthResult.getClient_action_msg());
    }

    /**
     * SDK 弹窗，防沉迷提示
     */
    private void handleSdkTipAction(FYLoginCheckResult healthResult) {
        FYANNavigater.showSDKTip(Const.LOGIN_CHECK_STATUS, healthResult.getClient_action_msg());
    }

    /**
     * 检验不通过回调
     */
    private void callBackNoPassClientAction() {
        // Used for server errors, JSON errors and unhandled actions alike; with LOGIN_CHECK_STATUS
        // this stops the online check and reports no-pass.
        FYANCallbackManager.getInstance().checkHealthFailure(Const.LOGIN_CHECK_STATUS);
    }

}
