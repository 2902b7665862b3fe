/*
 * Connects the SDK's ad-tracking protocol to the ByteDance AppLog and BDConvert libraries. doInit
 * builds an AppLog InitConfig from the combine extra "ad_tracking_app_id" with channel "toutiao",
 * then initializes BDConvert and AppLog against the current top activity. doADTrackingReport
 * dispatches on the event type: START only logs, CREATE sends a registration event, and PAY sends
 * a purchase event one second later. The lifecycle hooks do nothing, and getADTrackingData returns
 * an empty string.
 */
package com.brivania.combine.adtracking;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.brivania.combine.FYCombine;
import com.brivania.combine.config.FYCombineADTrackingConst;
import com.brivania.combine.manager.FYCombineConfigManager;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;

import java.util.Map;

import org.json.JSONObject;

public class FYCombineADTrackingContainer implements FYCombine.FYCombineADTrackingProtocol {
    @Override
    public void doInit() {
        FYLog.d("第三方广告监测初始化");
        InitConfig config = new InitConfig(FYCombineConfigManager.getInstance().getCombineExtra("ad_tracking_app_id"), "toutiao");
        config.setUriConfig(0);
        config.setImeiEnable(false);
        config.setAutoTrackEnabled(true);
        config.setEnablePlay(true);
        // The debug value is compared through its string form, so AppLog logging is on only when
        // it renders as "1", whether it is stored as a number or as text.
        if (String.valueOf(FYCoreConfigManager.getInstance().getDebug()).equals("1")) {
            FYLog.e("开启日志");
            config.setLogEnable(true);
        } else {
            config.setLogEnable(false);
        }
        // This is a static AppLog switch, so it is set before AppLog.init below.
        AppLog.setEncryptAndCompress(true);
        BDConvert.getInstance().init(FYAPP.getInstance().getTopActivity(), AppLog.getInstance()); // 转化追踪接口
        AppLog.init(FYAPP.getInstance().getTopActivity(), config);


    }

    @Override
    public void doADTrackingReport(String eventType, final Map params) {
        // A null or empty event type returns without logging or reporting; unknown types fall
        // through all branches and are ignored.
        if (FYStringUtils.isEmpty(eventType)) {
            return;
        }
        if (FYCombineADTrackingConst.START.equals(eventType)) {
            FYLog.d("第三方监测广告启动");
        } else if (FYCombineADTrackingConst.CREATE.equals(eventType)) {
            FYLog.d("第三方监测广告注册");
            reportRegisterAction();
        } else if (FYCombineADTrackingConst.PAY.equals(eventType)) {
            FYLog.d("第三方监测广告支付");
            // new Handler() binds to the calling thread's Looper, so a PAY report must come from a
            // thread that has one, such as the main thread. The map is read when the runnable
            // fires, so the caller's later changes to it within that second are picked up.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    reportPayAction(params);
                }
            }, 1 * 1000);


        }
    }

    private void reportRegisterAction() {
        // Every registration is reported with the overseas flag set to true.
        boolean isOversea = true;

        GameReportHelper.onEventRegister(FYCombine.getInstance().getChannelTemplateCode(), isOversea);

    }

    private void reportPayAction(Map params) {
        FYLog.d("JSONObject" + new JSONObject(params).toString());
        String payment_code = FYCombine.getInstance().getChannelTemplateCode();
        String goodsId = String.valueOf(params.get("goodsId"));
        String goodsName = String.valueOf(params.get("goodsName"));
        // A missing key gives the text "null" here, which fails parsing below and yields 0.
        String payAmount = String.valueOf(params.get("payAmount"));
        int amount = 0;
        try {
            // Integer division truncates: payAmount "650" gives 6, "600" gives 6, and non-numeric
            // text gives 0.
            amount = Integer.parseInt(payAmount);
            amount = amount / 100;
        } catch (Exception e) {
            amount = 0;
        }
        // The purchase is always sent with type "gift", quantity 1, currency "¥" and success true.
        GameReportHelper.onEventPurchase("gift", goodsName, goodsId, 1, payment_code, "¥", true, amount);
        FYLog.d("发送成功");

    }

    /**
     * The application and activity lifecycle hooks required by the protocol are left empty for
     * this tracker.
     */
    @Override
    public void doApplicationAttachBaseContext(Context base) {

    }

    @Override
    public void doApplicationOnCreate() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public String getADTrackingData() {
        return "";
    }
}
