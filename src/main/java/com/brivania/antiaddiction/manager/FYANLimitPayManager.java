/*
 * Decides whether an in-game payment may go ahead under anti-addiction rules, and reports the
 * answer to the registered listener as status 0 (continue) or -1 (end). getCountAmountWithInfo
 * first applies local checks in a fixed order: the server switches, the whitelist, an empty user,
 * the age-limit flag and adulthood. Only a known minor with no age-limit flag reaches the server
 * request for this month's paid total. isLimit then compares that total against the age-section
 * limits from server config, showing a dialog when a limit is hit. Every path that receives a
 * non-null payInfo ends in limitPayCallback, which forwards the result and writes it to the
 * debugger.
 */
package com.brivania.antiaddiction.manager;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.brivania.antiaddiction.dialog.FYANAntiPayDialog;
import com.brivania.antiaddiction.dialog.FYANAntiTimeDialog;
import com.brivania.antiaddiction.listener.FYAntiAddictionListenerHolder;
import com.brivania.antiaddiction.model.FYANLimitPayInfo;
import com.brivania.antiaddiction.model.FYANResponse;
import com.brivania.antiaddiction.service.FYAntiActionHttpUtil;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYDrawableUtil;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYTimeUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.core.widget.FYBigPopDialog;
import com.brivania.debuger.FYDebugger;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FYANLimitPayManager  {
    /**
     * Created on the first call to getInstance, without locking, and reused by all later calls.
     */
    private  static FYANLimitPayManager instance;
    FYANAddictionManager mAddictionManager;
    private FYANLimitPayManager(){
        // The addiction manager is fetched once here, and every later user lookup goes through
        // this reference.
        mAddictionManager = FYANAddictionManager.getInstance();
    }
    public static FYANLimitPayManager getInstance() {
        if (instance == null) {
            instance = new FYANLimitPayManager();
        }
        return instance;
    }
    /**
     * Check order decides the outcome: an enabled whitelist user passes even if flagged as empty
     * or age-limited, and an age-limited user is blocked even if adult. A null payInfo returns
     * with no callback at all, so the listener never hears about that payment.
     */
    public void getCountAmountWithInfo(final FYANLimitPayInfo payInfo){
        if (payInfo == null){return;}
        if (!FYANServerConfigManager.getInstance().isAntiAddiction()){
            LogService.init().eventId("11005").desc("后台防沉迷开关关闭,不需要判断").report();
            limitPayCallback(payInfo,0);
            return;
        }
        if (!FYANServerConfigManager.getInstance().isPayLimit()){
            LogService.init().eventId("11005").desc("后台防沉迷支付开关关闭,不需要判断").report();
            limitPayCallback(payInfo,0);
            return;
        }
        if (mAddictionManager.getUser().isWhiteList()){
            LogService.init().eventId("11005").desc("白名单用户不需要判断").report();
            limitPayCallback(payInfo,0);
            return;
        }
        if (mAddictionManager.getUser().isIsEmptyUser()){
            LogService.init().eventId("11005").desc("未获取到用户").report();
            // The dialog is shown before the payment is ended with -1, so both happen in the same
            // call.
            getIsUserEmptyDialog();
            limitPayCallback(payInfo,-1);
            return;
        }
        if (mAddictionManager.getUser().isAgeLimit()){
            LogService.init().eventId("11005").desc("用户年龄限制").report();
            getUserAgeLimitDialog();
            limitPayCallback(payInfo,-1);
           return;
        }
        if (mAddictionManager.getUser().isAdult()){
            LogService.init().eventId("11005").desc("成年用户不需要判断").report();
            limitPayCallback(payInfo,0);
            return;
        }
        // The result arrives asynchronously, so the -1 or 0 callback for a minor always comes
        // later than this method's return.
        FYAntiActionHttpUtil.getInstance().getCountAmount(payInfo, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean success, String result, Map headers) {
                // A failed request or an empty body leaves this false, so network errors let the
                // payment continue. A body that does not parse as JSON also continues, through the
                // early return below.
                boolean isLimit =false;
                if (success&&!FYStringUtils.isEmpty(result)){
                    JSONObject jsonObject = FYJSONUtils.jsonToJSONObject(result);
                    if (jsonObject==null){
                        limitPayCallback(payInfo,0);
                        return;
                    }
                    String status = String.valueOf(jsonObject.optInt("status"));
                    // Any non-zero server status skips the limit check and continues the payment.
                    if ("0".equals(status)){
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        int monthAmount = dataObj.optInt("month_pay_amount");
                        // The order amount is parsed as an integer in the same unit as the
                        // configured limits, which limitPayDialog divides by 100 for display.
                        isLimit = isLimit(monthAmount,Integer.valueOf(payInfo.getAmount()));
                    }
                }
                if (isLimit){
                    limitPayCallback(payInfo,-1);
                }else {
                    limitPayCallback(payInfo,0);
                }
            }
        });
    }

    /**
     * Checks the payment against the limits of the user's age section and shows the matching dialog.
     * @return true if the payment is limited
     */
    public boolean isLimit(int monthAmount , int amount){
        boolean isLimit = false;
        int age = mAddictionManager.getUser().getAge();
        JSONArray jsonArray = FYANServerConfigManager.getInstance().getPaySection();
        // Each config entry is tried in turn, and the first one that matches the age and exceeds a
        // limit ends the loop. A matching entry whose limits are not exceeded does not stop the
        // search, so a later overlapping entry can still block. An age that matches no entry
        // returns false.
        for (int i=0; i<jsonArray.length();i++){
            JSONObject configObj = jsonArray.optJSONObject(i);
            JSONArray sectionArr = configObj.optJSONArray("section");
            // The range is half-open, from the first to the last array element: for section
            // [8,16], age 15 matches but 16 does not.
            int start = sectionArr.optInt(0);
            int end = sectionArr.optInt(sectionArr.length() - 1);
            if (age>=start&&age<end){
                int every_time = configObj.optInt("every_time");
                int every_month = configObj.optInt("every_month");
                String every_time_msg = configObj.optString("every_time_msg");
                String every_month_msg = configObj.optString("every_month_msg");
                String disabled_msg = configObj.optString("disabled_msg");
                // A per-payment limit of 0 means paying is disabled for this age section, whatever
                // the amount.
                if (every_time==0){
                    disablePayDialog(disabled_msg);
                    isLimit = true;
                    break;
                }else {
                    // Example: every_time 5000, every_month 20000, monthAmount 18000, amount 3000.
                    // Since 3000 ≤ 5000 the single check passes, but 3000 + 18000 = 21000 > 20000,
                    // so the monthly dialog is shown. The per-payment check always runs first.
                    if (amount>every_time){
                        limitPayDialog(every_time,every_time_msg,true);
                        isLimit = true;
                        break;
                    }else if(amount + monthAmount>every_month){
                        limitPayDialog(every_month,every_month_msg,false);
                        isLimit = true;
                        break;
                    }
                }
            }
        }
        return isLimit;
    }
    /**
     * isSingle chooses both the placeholder token that is replaced and the event description that
     * is reported.
     */
    private void limitPayDialog(int count, String msg,boolean isSingle){
        // Integer division truncates: a limit of 5050 is shown as 50, and 5000 also as 50.
        int limit = count/100;
        FYLog.d(msg);
        String limitMsg = null;
        if (isSingle){
           limitMsg = msg.replace("{单笔限额}",String.valueOf(limit));
        }else {
            limitMsg = msg.replace("{月付限额}",String.valueOf(limit));
        }
        if (isSingle){
            LogService.init().eventId("11005").desc("到达单笔支付限制,弹出弹窗").report();
        }else {
            LogService.init().eventId("11005").desc("到达月度支付限制,弹出弹窗").report();
        }
        // Color.parseColor throws IllegalArgumentException if the configured theme colour string
        // cannot be parsed, so the dialog would not be shown.
        Drawable dw = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 2, 100, Color.parseColor(FYCoreConfigManager.getInstance().getThemeColor()));
        FYANAntiPayDialog fyanAntiPayDialog = new FYANAntiPayDialog();
        fyanAntiPayDialog.setTitleStr("健康提示");
        fyanAntiPayDialog.setTitleSize(16);
        fyanAntiPayDialog.setTitleColor("#333333");
        fyanAntiPayDialog.setContentStr(limitMsg);
        fyanAntiPayDialog.setContentLeft(true);
        fyanAntiPayDialog.setIsmCancelHide(true);
        fyanAntiPayDialog.setContentColor("#333333");
        fyanAntiPayDialog.setContentSize(14);
        fyanAntiPayDialog.setmSuredrawabe(dw);
        fyanAntiPayDialog.setmSureStr("确定");
        fyanAntiPayDialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        fyanAntiPayDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String result) {

            }
            @Override
            public void onCancelClicked(String result) {
            }
        });

        if (!fyanAntiPayDialog.isAdded()){
            fyanAntiPayDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(),"");
        }
    }
    /**
     * Shows disabled_msg exactly as configured, with no placeholder substitution, and reports
     * event 11003 rather than the 11005 used by the limit dialogs.
     */
    private void disablePayDialog(String msg){
        LogService.init().eventId("11003").desc("未成年8岁不可支付,弹出弹窗").report();
        Drawable dw = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 2, 100, Color.parseColor(FYCoreConfigManager.getInstance().getThemeColor()));
        FYANAntiPayDialog fyanAntiPayDialog = new FYANAntiPayDialog();
        fyanAntiPayDialog.setTitleSize(16);
        fyanAntiPayDialog.setTitleColor("#333333");
        fyanAntiPayDialog.setTitleStr("健康提示");
        fyanAntiPayDialog.setContentStr(msg);
        fyanAntiPayDialog.setContentLeft(true);
        fyanAntiPayDialog.setIsmCancelHide(true);
        fyanAntiPayDialog.setContentColor("#333333");
        fyanAntiPayDialog.setContentSize(14);
        fyanAntiPayDialog.setmSuredrawabe(dw);
        fyanAntiPayDialog.setmSureStr("确定");
        fyanAntiPayDialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        fyanAntiPayDialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String result) {

            }
            @Override
            public void onCancelClicked(String result) {
            }
        });
        fyanAntiPayDialog.setContentStr(msg);
        if (!fyanAntiPayDialog.isAdded()){
            fyanAntiPayDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(),"");
        }

    }
    /**
     * Writes to the in-app debugger log and to logcat. It is called only from limitPayCallback in
     * this file.
     */
    private void logDebugger(String method , String params,String message,String status){
        FYDebuggerLogInfo log = new FYDebuggerLogInfo();
        log.setModule("antiaddiction");
        log.setMethod(method);
        log.setMessage(message);
        log.setStatus(status);
        log.setParams(params);
        log.setTime(FYTimeUtils.getDate());
        FYDebugger.getInstance().log(log);
        FYLog.d("SDK:FYAntiAddiction>>" + "antiaddiction" +" >>method:"+method+">>"+"message:"+message);
    }
    /**
     * Sends a debugger record tagged with the combine SDK and an empty URL. The status passed is
     * always "success", and statusText carries the continue or end message.
     */
    private void sendDebugger(String method , String params,String message,String status, String statusText){
        FYDebuggerInfo log = new FYDebuggerInfo();
        log.setSdk("combine");
        log.setModule("antiaddiction");
        log.setMethod(method);
        log.setParams(params);
        log.setUrl("");
        log.setMessage(message);
        log.setStatus(status);
        log.setStatusText(statusText);
        FYDebugger.getInstance().send(log);
    }
    /**
     * Echoes the payment's identifying fields back so the caller can match the answer to its
     * order. Only 0 and -1 are passed in this file; any other status would leave the message
     * unset.
     */
    private void limitPayCallback(FYANLimitPayInfo payInfo,int status){
        FYANResponse payResponse = new FYANResponse();
        payResponse.setDataValue("player_id",payInfo.getPlayerId());
        payResponse.setDataValue("server_id",payInfo.getServerId());
        payResponse.setDataValue("open_id",payInfo.getOpenId());
        payResponse.setDataValue("amount",payInfo.getAmount());
        payResponse.setDataValue("extra",payInfo.getExtra());
        payResponse.setStatus(status);
        if (status==0){
            payResponse.setMessage("继续支付");
        }else if (status==-1){
            payResponse.setMessage("结束支付");
        }
        // With no listener registered, the result is dropped, and neither the report nor the
        // debugger logging happens.
        if (FYAntiAddictionListenerHolder.getInstence().getListener()!=null){
            LogService.init().eventId("11002").desc("回调-FYANLimitPayCallback").addJsonExtra("callbackInfo",payResponse.toJSON()).report();
            FYAntiAddictionListenerHolder.getInstence().getListener().fyanLimitPayCallback(payResponse);
            logDebugger("FYANLimitPayCallback",payResponse.toJSON(),"",payResponse.getMessage());
            sendDebugger("FYANLimitPayCallback",payResponse.toJSON(),"","success",payResponse.getMessage());
        }
    }

    /**
     * 用户年龄限制的提示信息
     */
    private String getUserAgeLimitTips() {
        // Reads the age-limit message from server config; whatever it returns is shown as-is.
        String msg = FYANServerConfigManager.getInstance().getAgeLimitMsg();
        return msg;
    }

    /**
     * 用户信息为空的提示信息
     */
    private String getIsUserEmptyTips() {
        // The empty-user prompt reuses the server's pay-limit message; there is no separate text
        // for a missing user.
        String msg = FYANServerConfigManager.getInstance().getPayLimitMsg();
        return msg;
    }
    /**
     * 用户信息为空弹窗
     */
    private void getIsUserEmptyDialog(){
        // Unlike the pay dialogs, this one uses the time dialog with the small layout and no
        // button drawable. It is shown on the current top activity's fragment manager without an
        // isAdded check.
        String  userEmptyTips = getIsUserEmptyTips();
        FYANAntiTimeDialog dialog = new FYANAntiTimeDialog();
        dialog.setTitleStr("健康提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#333333");
        dialog.setContentStr(userEmptyTips);
        dialog.setContentLeft(true);
        dialog.setIsmCancelHide(true);
        dialog.setContentColor("#333333");
        dialog.setContentSize(14);
        dialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        dialog.setmSureStr("确定");
        dialog.setType("FY_SMALL_DIALOG");
        dialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String result) {}
            @Override
            public void onCancelClicked(String result) {
            }
        });
        dialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(),"");
    }
    /**
     * 用户年龄限制弹窗提示
     */
    private void getUserAgeLimitDialog(){
        // Built the same way as the empty-user dialog; only the message source differs.
        String  ageLimitTips = getUserAgeLimitTips();
        FYANAntiTimeDialog dialog = new FYANAntiTimeDialog();
        dialog.setTitleStr("健康提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#333333");
        dialog.setContentStr(ageLimitTips);
        dialog.setContentLeft(true);
        dialog.setIsmCancelHide(true);
        dialog.setContentColor("#333333");
        dialog.setContentSize(14);
        dialog.setmSureColor(FYCoreConfigManager.getInstance().getThemeColor());
        dialog.setmSureStr("确定");
        dialog.setType("FY_SMALL_DIALOG");
        dialog.setOnContinueCancelClick(new FYBigPopDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String result) {}
            @Override
            public void onCancelClicked(String result) {
            }
        });
        dialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(),"");
    }
}
