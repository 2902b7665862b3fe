/*
 * Opens the SDK's screens and dialogs on the current top activity: a web page, the real-name
 * screen, and tip dialogs for a failed login check or online check. The real-name and tip paths
 * first stop FYANOnlineCheckManager's polling. They then hand their UI work to an XCountDownUtil
 * timer, so it runs after a short delay. Each tip dialog has only a confirm button, which logs an
 * event and calls FYANCallbackManager with either a failure or an offline result, depending on
 * which check failed.
 */
package com.brivania.antiaddiction.navigater;

import android.content.Intent;

import com.brivania.antiaddiction.businiss.FYRealNameActivity;
import com.brivania.antiaddiction.config.Const;
import com.brivania.antiaddiction.manager.FYANCallbackManager;
import com.brivania.antiaddiction.manager.FYANOnlineCheckManager;
import com.brivania.antiaddiction.manager.FYModelManger;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.XCountDownUtil;
import com.brivania.antiaddiction.webview.FYWebViewActivity;
import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.widget.FYBigPopDialog;

public class FYANNavigater {

    /**
     * Only logs when the url is empty. Otherwise it builds the Intent with the application
     * context, starts FYWebViewActivity from the top activity and passes the address as the "url"
     * extra.
     */
    public static void openBrowser(String url) {
        if (FYStringUtils.isEmpty(url)) {
            FYLog.d("打开网页地址为空");
            return;
        }
        Intent cfgIntent = new Intent(FYAPP.getInstance().getApplication(), FYWebViewActivity.class);
        cfgIntent.putExtra("url",url);
        FYAPP.getInstance().getTopActivity().startActivity(cfgIntent);
    }

    /**
     * 防沉迷跳转至实名认证界面
     */
    public static void doRealName(final int businessStatus, final int type, final String msg) {
        // 进行实名认证先停止轮询检查
        FYANOnlineCheckManager.getInstance().stop();
        // 延时后进行跳转
        XCountDownUtil.getCountDownTimer().setFinishDelegate(new XCountDownUtil.FinishDelegate() {
            @Override
            public void onFinish() {
                // Runs when the 400 ms timer finishes. msg is put through clearNull, while type
                // and businessStatus go into the extras unchanged.
                Intent cfgIntent = new Intent(FYAPP.getInstance().getApplication(), FYRealNameActivity.class);
                cfgIntent.putExtra("msg", FYStringUtils.clearNull(msg));
                cfgIntent.putExtra("type", type);
                cfgIntent.putExtra("businessStatus", businessStatus);
                // Starting from the top activity rather than the application context means the
                // Intent needs no new-task flag.
                FYAPP.getInstance().getTopActivity().startActivity(cfgIntent);
            }
        }).setMillisInFuture(400).start();

    }

    /**
     * 展示SDK 的提示 (登录检查和在线检查出错)
     *
     * @param businessStatus 业务的状态
     * @param msg            , 弹窗信息
     */
    public static void showSDKTip(final int businessStatus, final String msg) {
        // The event is reported and polling is stopped for every status, even one that matches
        // neither branch below; in that case no dialog appears.
        LogService.init().eventId("15009").desc("防沉迷弹窗业务-展示弹窗").report();
        // 停止在线检查
        FYANOnlineCheckManager.getInstance().stop();

        //弹窗提示
        if (businessStatus == Const.LOGIN_CHECK_STATUS) {
            // 展示登录检查出错
            showLoginCheckTipDialog(msg);

        } else if (businessStatus == Const.OFFLINE_CHECK_STATUS) {
            // 展示在线检查出错
            showOfflineCheckTipDialog(msg);
        }
    }

    /**
     * 登录检查过程出错提示框
     */
    private static void showLoginCheckTipDialog(final String msg) {
        // The dialog is built inside the 500 ms timer callback, so the title is read from the init
        // config when the dialog is shown, not when showSDKTip is called.
        XCountDownUtil.getCountDownTimer().setFinishDelegate(new XCountDownUtil.FinishDelegate() {
            @Override
            public void onFinish() {
                String title = FYModelManger.getInstance().getInitConfig().getAddiction_tip_title();
                if (FYStringUtils.isEmpty(title)) {
                    title = "防沉迷提示";
                }
                FYBigPopDialog fyBigPopDialog = new FYBigPopDialog();
                fyBigPopDialog.setTitleStr(title);
                fyBigPopDialog.setTitleSize(16);
                fyBigPopDialog.setTitleColor("#333333");
                fyBigPopDialog.setContentStr(msg);
                fyBigPopDialog.setContentLeft(true);
                // 隐藏取消按钮
                fyBigPopDialog.setIsmCancelHide(true);
                fyBigPopDialog.setContentColor("#333333");
                fyBigPopDialog.setContentSize(14);
                fyBigPopDialog.setmSureStr("确定");
                fyBigPopDialog.setType("FY_ADAPTIVE_DIALOG");
                fyBigPopDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
                    @Override
                    public void onContinueClicked(String edittext) {
                        // 点确定按钮,回调登录检查失败
                        LogService.init().eventId("15009").desc("防沉迷弹窗业务-点击确定(登录检查)").report();
                        // Confirm reports LOGIN_CHECK_STATUS as a failure to the callback manager.
                        // The dialog offers no other way out, since cancel is hidden and its
                        // handler does nothing.
                        FYANCallbackManager.getInstance().checkHealthFailure(Const.LOGIN_CHECK_STATUS);
                    }

                    @Override
                    public void onCancelClicked(String msg) {
                        // 不需要处理
                    }
                });
                // Uses the FragmentManager of whichever activity is on top when the timer fires,
                // which may differ from the one on top when showSDKTip ran.
                fyBigPopDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
            }
        }).setMillisInFuture(500).start();
    }

    // 在线检查过程中出错提示框
    private static void showOfflineCheckTipDialog(final String msg) {
        // Builds the same dialog as the login-check one, except for the log text and the confirm
        // action, which reports offline instead of a check failure.
        XCountDownUtil.getCountDownTimer().setFinishDelegate(new XCountDownUtil.FinishDelegate() {
            @Override
            public void onFinish() {
                String title = FYModelManger.getInstance().getInitConfig().getAddiction_tip_title();
                if (FYStringUtils.isEmpty(title)) {
                    title = "防沉迷提示";
                }
                FYBigPopDialog fyBigPopDialog = new FYBigPopDialog();
                fyBigPopDialog.setTitleStr(title);
                fyBigPopDialog.setTitleSize(16);
                fyBigPopDialog.setTitleColor("#333333");
                fyBigPopDialog.setContentStr(msg);
                fyBigPopDialog.setContentLeft(true);
                // 隐藏取消按钮
                fyBigPopDialog.setIsmCancelHide(true);
                fyBigPopDialog.setContentColor("#333333");
                fyBigPopDialog.setContentSize(14);
                fyBigPopDialog.setmSureStr("确定");
                fyBigPopDialog.setType("FY_ADAPTIVE_DIALOG");
                fyBigPopDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
                    @Override
                    public void onContinueClicked(String edittext) {
                        // 点确定按钮,回调离线状态
                        LogService.init().eventId("15009").desc("防沉迷弹窗业务-点击确定在(线检查)").report();
                        // Only the confirm click reaches offlineCallback; the handler of the
                        // hidden cancel button is empty.
                        FYANCallbackManager.getInstance().offlineCallback();
                    }

                    @Override
                    public void onCancelClicked(String msg) {
                        // 不需要处理
                    }
                });
                fyBigPopDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
            }

        }).setMillisInFuture(500).start();

    }
}
