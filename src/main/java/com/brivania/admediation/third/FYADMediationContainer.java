/*
 * Connects the mediation layer's container protocol to the ATSDK reward video auto-load API and
 * reports progress through numeric status codes. doInit starts the SDK with app_id and app_key
 * from the combined config, optionally advances a debug-platform rotation, registers every enabled
 * placement for auto-loading, then reports 210101. loadReward, showReward and isRewardLoad each
 * map a mediation placement ID to its server config JSON, whose "ap_id" is the SDK placement and
 * whose "status" says whether it is on. doInit, loadReward and showReward call mCallback without a
 * null check, so setCallback must come first, and onCreate must run before doInit for the debug
 * rotation to act.
 */
package com.brivania.admediation.third;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATDebuggerConfig;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd;
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener;
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener;
import com.brivania.admediation.FYADMediation;
import com.brivania.admediation.bean.FYAMInfo;
import com.brivania.admediation.bean.FYAMInitInfo;
import com.brivania.admediation.bean.FYAMLoadBannerInfo;
import com.brivania.admediation.bean.FYAMResponse;
import com.brivania.admediation.manager.FYADCombineConfigManager;
import com.brivania.admediation.manager.FYAMServerConfigManager;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStorageUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FYADMediationContainer implements FYADMediation.FYADMediationContainerProtocol {
    /**
     * Storage key holding the platform that setDebugAD set up last, so each debug init moves on to
     * the next one in the rotation.
     */
    public static final String FY_TOPON_DEBUG_PLATFOROM_AD = "FY_TOPON_DEBUG_PLATFOROM_AD";
    //记录最近一次自动加载失败的信息
    private String msg="";
    /**
     * Receives every init and reward response. Only setCallback assigns it.
     */
    private FYADMediation.FYADMediationContainerCallback mCallback;
    /**
     * Only onCreate creates this; while it is null, setDebugAD does nothing.
     */
    private FYStorageUtils mStorageUtils;
    private java.util.Map rewardResults = new HashMap();

    @Override
    public void setDevURLMap(Map map) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }


    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setCallback(FYADMediation.FYADMediationContainerCallback callback) {
        mCallback = callback;
    }

    @Override
    public void doInit(FYAMInitInfo initInfo) {
        //设置隐私合规
        setCSJPrivacy(true);
        setYlHPrivacy(true);
        String debug =FYCoreConfigManager.getInstance().getDebug();
        // String.valueOf turns a null debug value into "null", so equals cannot throw; only
        // exactly "1" turns debug on, and it must run before ATSDK.init.
        if(String.valueOf(debug).equals("1")){
            FYLog.e("开启Topondebug模式");
            setDebugAD();
        }
        String app_id = FYADCombineConfigManager.getInstance().getADExtra("app_id");
        String app_key = FYADCombineConfigManager.getInstance().getADExtra("app_key");
        // app_id and app_key come from the combined config extras.
        ATSDK.init(FYAPP.getInstance().getApplication(), app_id, app_key);
        ATSDK.start();

        // Preloading casts config keys and values, so a bad entry can throw. Catching here logs it
        // and still lets the 210101 init response go out.
        try {
            initLoadReward();
        }catch (Exception e){
            FYLog.d("打印自动化加载异常："+e.toString());
        }

        FYAMResponse response = new FYAMResponse();
        // Sent once the SDK has started, whether or not preloading succeeded.
        response.setStatus(210101);
        mCallback.fyamInitCallback(response);
    }

    //加载激励视频广告
    @Override
    public void loadReward(FYAMInfo initInfo) {

        JSONObject placementConfig = (JSONObject) FYAMServerConfigManager
                .getInstance().getMap().get(initInfo.getPlacementId());
        if (placementConfig == null) {
            FYAMResponse fyAmResponse = new FYAMResponse();
            fyAmResponse.setMessage("未找到匹配的广告ID");
            // "0" and "1" in rewardResults record the outcome per placement ID. Nothing shown here
            // reads the map.
            rewardResults.put(initInfo.getPlacementId(),"0");
            fyAmResponse.setDataValue("placement_id", initInfo.getPlacementId());
            fyAmResponse.setStatus(210206);
            mCallback.fyamRewardCallback(fyAmResponse);
            return;
        }
        String apId = placementConfig.optString("ap_id");
        // loadReward does not request an ad itself. Auto-loading set up in initLoadReward does
        // that, so any placement with a config gets 210207 at once. Its "status" is not checked,
        // so a disabled one gets 210207 too.
        FYAMResponse response = new FYAMResponse();
        response.setDataValue("placement_id", initInfo.getPlacementId());
        response.setStatus(210207);
        mCallback.fyamRewardCallback(response);
        rewardResults.put(initInfo.getPlacementId(),"1");
    }

    //展示激励视频广告
    @Override
    public void showReward(FYAMInfo initInfo) {
        JSONObject placementConfig = (JSONObject) FYAMServerConfigManager
                .getInstance().getMap().get(initInfo.getPlacementId());
        if (placementConfig == null) {
            FYAMResponse fyAmResponse = new FYAMResponse();
            fyAmResponse.setMessage("未找到匹配的广告ID");
            rewardResults.put(initInfo.getPlacementId(),"0");
            fyAmResponse.setDataValue("placement_id", initInfo.getPlacementId());
            fyAmResponse.setStatus(210206);
            mCallback.fyamRewardCallback(fyAmResponse);
            return;
        }
        // optInt gives 0 when "status" is missing, so a config without the key counts as turned
        // off.
        if (placementConfig.optInt("status") == 0) {
            FYAMResponse fyAmResponse = new FYAMResponse();
            fyAmResponse.setMessage("广告位未开启");
            rewardResults.put(initInfo.getPlacementId(),"0");
            fyAmResponse.setDataValue("placement_id", initInfo.getPlacementId());
            fyAmResponse.setStatus(210202);
            mCallback.fyamRewardCallback(fyAmResponse);
            return;
        }
        // The SDK is asked about "ap_id", not the mediation placement ID. optString yields "" when
        // the key is missing.
        String placementId = placementConfig.optString("ap_id");

        // 检查广告是否准备就绪
        if (!ATRewardVideoAutoAd.isAdReady(placementId)) {
            // Not ready uses the same 210202 as a disabled placement. Unlike the other failure
            // paths it records "1", and it adds the latest auto-load failure text as "dataMsg".
            FYAMResponse response = new FYAMResponse();
            response.setMessage("没有匹配的广告");
            response.setDataValue("dataMsg",String.valueOf(msg));
            rewardResults.put(initInfo.getPlacementId(),"1");
            response.setDataValue("placement_id", initInfo.getPlacementId());
            response.setStatus(210202);
            mCallback.fyamRewardCallback(response);
            return;
        }

        // 展示广告
        ATRewardVideoAutoAd.show(FYAPP.getInstance().getTopActivity(),
                placementId, new ATRewardVideoAutoEventListener() {
                    // The listener reports 210205 on play start, 210202 on play failure, 210204 on
                    // close, 210203 on click and 210201 on reward. Each response carries the
                    // mediation placement ID, not the ap_id.
                    @Override
                    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                        FYAMResponse fyAmResponse = new FYAMResponse();
                        fyAmResponse.setDataValue("placement_id", initInfo.getPlacementId());
                        fyAmResponse.setStatus(210205);
                        mCallback.fyamRewardCallback(fyAmResponse);
                    }

                    @Override
                    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

                    }

                    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                        FYAMResponse fyAmResponse = new FYAMResponse();
                        fyAmResponse.setDataValue("placement_id", initInfo.getPlacementId());
                        // The message holds the SDK's full error info, which is the only way to
                        // tell this 210202 apart from the not-ready case.
                        fyAmResponse.setMessage(adError.getFullErrorInfo());
                        fyAmResponse.setStatus(210202);
                        mCallback.fyamRewardCallback(fyAmResponse);
                    }

                    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {

                        FYAMResponse fyAmResponse = new FYAMResponse();
                        fyAmResponse.setDataValue("placement_id", initInfo.getPlacementId());
                        // Closing is reported separately from the reward, so a close without an
                        // earlier 210201 means no reward was earned.
                        fyAmResponse.setStatus(210204);
                        mCallback.fyamRewardCallback(fyAmResponse);
                    }

                    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                        FYAMResponse fyAmResponse = new FYAMResponse();
                        fyAmResponse.setDataValue("placement_id", initInfo.getPlacementId());
                        fyAmResponse.setStatus(210203);
                        mCallback.fyamRewardCallback(fyAmResponse);
                    }

                    public void onReward(ATAdInfo atAdInfo) {
                        FYAMResponse fyAmResponse = new FYAMResponse();
                        fyAmResponse.setDataValue("placement_id", initInfo.getPlacementId());
                        // 210201 is the only response that marks a reward as earned.
                        fyAmResponse.setStatus(210201);
                        fyAmResponse.setMessage("发放奖励");
                        mCallback.fyamRewardCallback(fyAmResponse);
                    }


                });
    }

    @Override
    public void loadInterstitial(FYAMInfo initInfo) {

    }

    @Override
    public void showInterstitial(FYAMInfo initInfo) {

    }

    @Override
    public String isRewardLoad(FYAMInfo initInfo) {
        // Applies the same three checks as showReward and returns "1" only when the placement has
        // a config, a non-zero status and a ready ad. Unlike showReward, it sends no callback and
        // leaves rewardResults alone.
        JSONObject placementConfig = (JSONObject) FYAMServerConfigManager
                .getInstance().getMap().get(initInfo.getPlacementId());
        if (placementConfig == null) {

            return "0";
        }
        if (placementConfig.optInt("status") == 0) {
            //广告位没有打开
            FYLog.d("广告关闭情况");
            return "0";
        }

        String apId = placementConfig.optString("ap_id");
        // 检查广告是否准备就绪
        if(!ATRewardVideoAutoAd.isAdReady(apId)){
            FYLog.d("没有匹配的广告");
            return "0";
        }else{
            return "1";
        }

    }

    @Override
    public String isInterstitialLoad(FYAMInfo initInfo) {
        // Returns null rather than "0", so callers comparing the result need a null-safe check.
        return null;
    }

    public void setYlHPrivacy(boolean isContainer) {

    }

    public void setCSJPrivacy(boolean isContainer) {

    }

    public void setBaiduPrivacy(boolean isContainer) {

    }

    @Override
    public void loadBanner(FYAMLoadBannerInfo initInfo) {

    }

    @Override
    public void showBanner(FYAMInfo fyamInfo) {

    }

    @Override
    public String isBannerLoad(FYAMInfo initInfo) {
        // Returns "" rather than "0" or "1".
        return "";
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onCreate() {
        // onCreate passes false to the privacy setters, and doInit later passes true to two of
        // them.
        setBaiduPrivacy(false);
        setCSJPrivacy(false);
        setYlHPrivacy(false);
        // Must exist before doInit reads it in setDebugAD.
        mStorageUtils = new FYStorageUtils();
    }

    @Override
    public void doApplicationOnCreate() {
        // 非主进程中为WebView设置独立的数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later, two processes of one app cannot share a WebView data
                // directory. Each process other than the main one therefore gets a suffix named
                // after itself, which has to be set before that process creates any WebView.
                processName = Application.getProcessName(); // 获取当前进程名
            }
            // 检查进程名
            // 默认情况下，是现在包名的进程名称，如果是在这个进程中开启webview，是不需要修改的
            if (!FYAPP.getInstance().getApplication().getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void doApplicationAttachBaseContext(Context context) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void setDev(boolean dev) {

    }

    /**
     * Attaches request extras to an SDK placement: an empty user_id and the ap_id itself as
     * user_custom_data.
     */
    private static void setPlacementIdLocalExtra(String placementId) {
        Map<String, Object> trackingMap = new HashMap<>();
        // 设置当前广告请求的用户ID
        trackingMap.put("user_id", "");
        // 设置当前广告请求的自定义标签
        trackingMap.put("user_custom_data", placementId);
        ATRewardVideoAutoAd.setLocalExtra(placementId, trackingMap);
    }

    // 每次调用轮换调试的广告平台：百度 -> 穿山甲 -> 腾讯 -> 百度
    private void setDebugAD() {
        // The saved value picks the debugger config and the next value is saved. For example, an
        // empty value passes 22 and saves BAIDU_NETWORK, and the next debug init then reads
        // BAIDU_NETWORK, passes 15 and saves TT_NETWORK. A value outside the three names matches
        // no branch, so nothing is set or saved.
        if(mStorageUtils!=null){
            String savedPlatform=mStorageUtils.getString(FY_TOPON_DEBUG_PLATFOROM_AD);
            if(FYStringUtils.isEmpty(savedPlatform)||String.valueOf(savedPlatform).equals("GDT_NETWORK")){
                ATSDK.integrationChecking(FYAPP.getInstance().getApplication());
                ATSDK.setNetworkLogDebug(true);
                // 传入测试设备号和广告平台类型，开始测试
                ATSDK.setDebuggerConfig(FYAPP.getInstance().getApplication(), FYDeviceInfo.getAndroidID(),
                        new ATDebuggerConfig.Builder(22)
                                .build());
                mStorageUtils.setString(FY_TOPON_DEBUG_PLATFOROM_AD,"BAIDU_NETWORK");
                FYLog.d("调试百度广告平台");
            }else if(String.valueOf(savedPlatform).equals("BAIDU_NETWORK")){
                ATSDK.integrationChecking(FYAPP.getInstance().getApplication());
                ATSDK.setNetworkLogDebug(true);
                // 传入测试设备号和广告平台类型，开始测试
                ATSDK.setDebuggerConfig(FYAPP.getInstance().getApplication(), FYDeviceInfo.getAndroidID(),
                        new ATDebuggerConfig.Builder(15)
                                .build());
                mStorageUtils.setString(FY_TOPON_DEBUG_PLATFOROM_AD,"TT_NETWORK");
                FYLog.d("调试穿山甲广告平台");
            }else if(String.valueOf(savedPlatform).equals("TT_NETWORK")){
                ATSDK.integrationChecking(FYAPP.getInstance().getApplication());
                ATSDK.setNetworkLogDebug(true);
                // 传入测试设备号和广告平台类型，开始测试
                ATSDK.setDebuggerConfig(FYAPP.getInstance().getApplication(), FYDeviceInfo.getAndroidID(),
                        new ATDebuggerConfig.Builder(8)
                                .build());
                // Saving GDT_NETWORK sends the next debug init back to the first branch, closing
                // the cycle.
                mStorageUtils.setString(FY_TOPON_DEBUG_PLATFOROM_AD,"GDT_NETWORK");
                FYLog.d("调试腾讯广告平台");
            }

        }

    }

    /**
     * Gathers the ap_id of every placement whose status is exactly 1 and registers them all in one
     * ATRewardVideoAutoAd.init call, tied to the current top activity. If none qualifies, init is
     * not called.
     */
    private void initLoadReward() {
        //预加载已开启的激励视频广告位
        java.util.Map configMap=FYAMServerConfigManager.getInstance().getMap();//获取预加载Map
        if(configMap != null && configMap.size() > 0){
            ArrayList placementKeys=new ArrayList();
            List apIds=new ArrayList();
            java.util.Set keySet = configMap.keySet();
            for (Object key : keySet) {
                // Keys are cast to String, so a non-String key throws here and is caught in
                // doInit.
                placementKeys.add((String) key);
            }
            for (int i = 0; i < placementKeys.size(); i++) {
                JSONObject placementConfig = (JSONObject) configMap.get(placementKeys.get(i));//获取对应子Json数据
                if(placementConfig==null){
                    continue;
                }
                String apId = placementConfig.optString("ap_id");//获取ap_id
                int status = placementConfig.optInt("status");
                // Only 1 counts here, while showReward rejects only 0. A placement with status 2
                // is therefore allowed to show but was never preloaded, so it ends in the
                // not-ready 210202 path.
                if(status==1){
                    apIds.add(apId);
                }
            }
            if(apIds.size()>0){
                String[] placementIds = (String[]) apIds.toArray(new String[apIds.size()]);

                ATRewardVideoAutoAd.init(FYAPP.getInstance().getTopActivity(), placementIds, new ATRewardVideoAutoLoadListener() {
                    @Override
                    public void onRewardVideoAutoLoaded(String placementId) {
                        // Re-applies the local extras each time the SDK finishes an auto-load for
                        // a placement.
                        setPlacementIdLocalExtra(placementId);
                    }

                    @Override
                    public void onRewardVideoAutoLoadFail(String placementId, AdError adError) {
                        // Every placement's failure overwrites this one field, so the "dataMsg"
                        // that showReward sends may describe a different placement than the one
                        // being shown.
                        msg="s:" + placementId + "AdError:" + adError.toString();
                        FYLog.d("s:" + msg);
                    }
                });
            }
        }
    }

}
