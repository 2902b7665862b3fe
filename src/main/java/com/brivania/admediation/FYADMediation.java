/*
 * Routes an app's ad requests (init, rewarded, banner, interstitial) and activity lifecycle events
 * from one lazily created singleton to a container object loaded by reflection. doInit stores the
 * listener, fetches the server config, and only then calls the container's init on the top
 * activity's UI thread. loadReward and showReward check the resulting config map, keyed by
 * placement id, before they delegate; other ad calls delegate directly. The container reports
 * results through mContainerCallback, which forwards each response to the stored listener, so
 * nothing reaches the app before doInit succeeds. Bridge methods turn JSON strings into the same
 * info objects and call the same public methods.
 */
package com.brivania.admediation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivania.admediation.bean.FYAMInfo;
import com.brivania.admediation.bean.FYAMInitInfo;
import com.brivania.admediation.bean.FYAMLoadBannerInfo;
import com.brivania.admediation.bean.FYAMResponse;
import com.brivania.admediation.manager.FYAMServerConfigManager;
import com.brivania.admediation.service.LogService;
import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYCLifecycle;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYTimeUtils;
import com.brivania.debuger.FYDebugger;
import com.brivania.debuger.model.FYDMethodInfo;
import com.brivania.debuger.model.FYDRegistModuleInfo;
import com.brivania.debuger.model.FYDRegistVersionInfo;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every public call is mirrored to the debugger (sendDebugger plus logDebugger) and most also
 * report a LogService event, so those helpers describe what a caller attempted.
 */
public class FYADMediation {

    public static final String NAME = "FYADMediation";
    public static final String VERSION = "3.3.63";
    public static final String INTERNAL_VERSION = "10337";

    /**
     * Created by the first getInstance call and then reused, so every caller shares the listener,
     * container and init flags below.
     */
    private static FYADMediation instance;
    /**
     * Set only by doInit, after both of its null checks pass. While it is null, all four callback
     * forwarders drop responses without delivering them.
     */
    private FYAMCallback mListener;
    /**
     * Stays null when the container class cannot be loaded or instantiated; in that case the
     * constructor skips setCallback.
     */
    private FYADMediationContainerProtocol mContainer;
    private FYDebugger mDebugger;
    /**
     * One-shot latch in initCallback so the app's init callback fires at most once; later init
     * responses are only reported as repeated.
     */
    private boolean isInitCallBack;
    /**
     * Set to true on the UI thread once the server config has loaded, just before the container's
     * doInit runs; loadReward and showReward refuse to proceed until then. No shown code sets it
     * back to false.
     */
    private boolean isInitSuccess;
    /**
     * The init info from the last doInit call whose arguments passed validation.
     */
    private FYAMInitInfo initInfo;
    private int failureCount = 0;


    /**
     * Builds the container by name through reflection. A missing class or a failed no-arg
     * construction lands in the catch block and leaves mContainer null. The container callback is
     * registered before anything else can call the container, so its results route back through
     * this object. The debugger module is then registered once per process, because the
     * constructor only runs from getInstance.
     */
    private FYADMediation() {
        try {
            Class<?> clazz = Class.forName("com.brivania.admediation.third.FYADMediationContainer");
            if (clazz == null) {
                FYLog.e("FYADMediationContainer not found");
            } else {
                mContainer = (FYADMediationContainerProtocol) clazz.newInstance();
            }
        } catch (Exception e) {
            FYLog.e("FYADMediationContainer not found");
            e.printStackTrace();
        }
        if (mContainer == null) {
            FYLog.e("FYADMediationContainer init fail");
        } else {
            // Without this, responses from the container would have nowhere to go and no listener
            // callback would ever fire.
            mContainer.setCallback(mContainerCallback);
        }
        mDebugger = FYDebugger.getInstance();
        registerDebugerModule();
    }

    /**
     * Lazy initialisation: the first call pays for the reflection and debugger registration in the
     * constructor.
     */
    public static FYADMediation getInstance() {
        if (instance == null) {
            instance = new FYADMediation();
        }
        return instance;
    }

    /**
     * Checks the listener first, then initInfo. On either failure it only logs and returns, with
     * no callback, since there may be no listener to call. On success it stores both values,
     * starts the asynchronous config fetch, and registers the version right away. The "success"
     * debugger entries at the end therefore mean the call was accepted, not that initialisation
     * has finished.
     */
    public void doInit(final FYAMInitInfo initInfo, FYAMCallback listener) {
        if (listener == null) {
            FYAMResponse response = createResponse(210102, "listener 不能为空");
            sendDebugger("doInit", "", response.getExtraMessage(), "false", "失败");
            logDebugger("doInit", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "失败");
            LogService.init().eventId("90001").desc("调用-doInit").addExtra("message", "listener 不能为空").level("error").report();
            return;
        }
        if (initInfo == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("doInit", "", response.getExtraMessage(), "false", "失败");
            logDebugger("doInit", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "失败");
            LogService.init().eventId("90001").desc("调用-doInit").addExtra("message", "initInfo不能为空").level("error").report();
            return;
        }
        mListener = listener;
        this.initInfo = initInfo;
        LogService.init().eventId("90001").desc("调用-doInit").report();
        // On success the work hops to the top activity's UI thread, sets isInitSuccess, and starts
        // the container's own init. The result of that init comes back later through
        // mContainerCallback.fyamInitCallback into initCallback. On failure no container init
        // happens, and a 210102 response goes straight to initCallback without any thread hop.
        FYAMServerConfigManager.getInstance().getServerConfig(new FYAMServerConfigManager.FYHttpCallback() {
            @Override
            public void onComplete() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isInitSuccess = true;
                        FYADMediation.this.mContainer.doInit(initInfo);
                    }
                });
            }

            @Override
            public void onFailed() {
                FYAMResponse response = new FYAMResponse();
                response.setMessage("初始化获取配置失败");
                response.setStatus(210102);
                initCallback(response);
            }
        });
        // Version registration happens whether or not the config fetch later succeeds.
        FYDRegistVersionInfo versionInfo = new FYDRegistVersionInfo();
        versionInfo.setModule("admediation");
        versionInfo.setVerSion(VERSION);
        versionInfo.setLanguage("Android(Java)");
        FYDebugger.getInstance().registVersion(versionInfo);
        sendDebugger("doInit", initInfo.getParams(), "", "success", "成功");
        logDebugger("doInit", "", "", "成功");
    }

    /**
     * Each check has its own outcome. A null info only logs. Before init succeeds, a missing
     * placement and a placement whose status is not "1" each send a 210206 rewardCallback carrying
     * placement_id. Only an active placement is loaded. Example: with config
     * {"p1":{"status":"1"},"p2":{"status":"0"}}, p1 is passed to the container, p2 gets the
     * disabled response, and p3 gets the not-found response.
     */
    public void loadReward(final FYAMInfo initInfo) {
        if (initInfo == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("loadReward", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("loadReward", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").desc("调用-loadReward").addExtra("message", "loadReward失败,initInfo 不能为空").level("error").report();
            return;
        }
        if (!isInitSuccess) {
            FYAMResponse response = new FYAMResponse();
            response.setMessage("获取初始化配置失败");
            response.setDataValue("placement_id", initInfo.getPlacementId());
            response.setStatus(210206);
            rewardCallback(response);
            sendDebugger("loadReward", initInfo.getParams(), "获取初始化配置失败", "false", "获取初始化配置失败");
            logDebugger("loadReward", initInfo.getParams(), "获取初始化配置失败", "获取初始化配置失败");
            return;
        }
        // Config entries are looked up by the caller's placement id; the entry must exist before
        // its status is read.
        Map map = FYAMServerConfigManager.getInstance().getMap();
        JSONObject rewardObject = (JSONObject) map.get(initInfo.getPlacementId());
        if (rewardObject == null) {
            FYAMResponse response = new FYAMResponse();
            response.setMessage("星云平台未找到匹配的广告ID");
            response.setDataValue("placement_id", initInfo.getPlacementId());
            response.setStatus(210206);
            rewardCallback(response);
            sendDebugger("loadReward", initInfo.getParams(), "星云平台未找到匹配的广告ID", "false", "星云平台未找到匹配的广告ID");
            logDebugger("loadReward", initInfo.getParams(), "星云平台未找到匹配的广告ID", "星云平台未找到匹配的广告ID");
            return;
        }
        // optString returns "" for a missing key, so an entry without a status field takes the
        // disabled branch.
        String status = rewardObject.optString("status");
        if ("1".equals(status)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This event is reported inside the runnable, so it is recorded only when the
                    // UI thread actually runs the load.
                    LogService.init().eventId("90002").desc("调用-loadReward").
                            addJsonExtra("params", initInfo.getParams()).report();
                    FYADMediation.this.mContainer.loadReward(initInfo);
                }
            });
        } else {
            FYAMResponse response = new FYAMResponse();
            response.setMessage("星云平台广告位停用");
            response.setDataValue("placement_id", initInfo.getPlacementId());
            response.setStatus(210206);
            rewardCallback(response);
            sendDebugger("loadReward", initInfo.getParams(), "星云平台广告位停用", "false", "星云平台广告位停用");
            logDebugger("loadReward", initInfo.getParams(), "星云平台广告位停用", "星云平台广告位停用");
            return;
        }
        // Reached only on the active-status branch, because every other branch returns. It is
        // logged before the posted runnable has necessarily run.
        sendDebugger("loadReward", initInfo.getParams(), "", "success", "成功");
        logDebugger("loadReward", initInfo.getParams(), "", "成功");
    }

    /**
     * Uses the same checks as loadReward, with status 210202 instead of 210206. Unlike loadReward,
     * the config entry only has to exist; its status field is not read here.
     */
    public void showReward(final FYAMInfo initInfo) {
        if (initInfo == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("showReward", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("showReward", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").desc("调用-showReward").level("error").addExtra("message", "initInfo 不能为空").report();
            return;
        }
        if (!isInitSuccess) {
            FYAMResponse response = new FYAMResponse();
            response.setMessage("获取初始化配置失败");
            response.setDataValue("placement_id", initInfo.getPlacementId());
            response.setStatus(210202);
            rewardCallback(response);
            sendDebugger("showReward", initInfo.getParams(), "获取初始化配置失败", "false", "获取初始化配置失败");
            logDebugger("showReward", initInfo.getParams(), "获取初始化配置失败", "获取初始化配置失败");
            return;
        }
        Map map = FYAMServerConfigManager.getInstance().getMap();
        JSONObject rewardObject = (JSONObject) map.get(initInfo.getPlacementId());
        if (rewardObject == null) {
            FYAMResponse response = new FYAMResponse();
            response.setMessage("星云平台未找到匹配的广告ID");
            response.setDataValue("placement_id", initInfo.getPlacementId());
            response.setStatus(210202);
            rewardCallback(response);
            sendDebugger("showReward", initInfo.getParams(), "星云平台未找到匹配的广告ID", "false", "星云平台未找到匹配的广告ID");
            logDebugger("showReward", initInfo.getParams(), "星云平台未找到匹配的广告ID", "星云平台未找到匹配的广告ID");
            return;
        }
        // Reported on the calling thread before the show is posted, whereas loadReward reports
        // inside its runnable.
        LogService.init().eventId("90001").desc("调用-showReward").
                addJsonExtra("params", initInfo.getParams()).report();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FYADMediation.this.mContainer.showReward(initInfo);
            }
        });
        sendDebugger("showReward", initInfo.getParams(), "", "success", "成功");
        logDebugger("showReward", initInfo.getParams(), "", "成功");
    }

    /**
     * Returns "0" for a null info. Otherwise it returns the container's answer unchanged, called
     * on the current thread with no init or config check.
     */
    public String isRewardLoad(FYAMInfo initInfo) {
        if (initInfo == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("isRewardLoad", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("isRewardLoad", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").desc("调用-isRewardLoad").level("error").addExtra("message", "initInfo 不能为空").report();
            return "0";
        }
        LogService.init().eventId("90001").desc("调用-isRewardLoad").report();
        sendDebugger("isRewardLoad", initInfo.getParams(), "", "success", "成功");
        logDebugger("isRewardLoad", initInfo.getParams(), "", "成功");
        return mContainer.isRewardLoad(initInfo);
    }

    /**
     * Delegates without checking init state or the config map. The banner info also carries the
     * horizontal and vertical position strings passed to the container.
     */
    public void loadBanner(final FYAMLoadBannerInfo initInfo) {
        if (initInfo == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("loadBanner", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("loadBanner", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").level("error").desc("调用-loadBanner").addExtra("message", "initInfo 不能为空").report();
            return;
        }
        LogService.init().eventId("90001").desc("调用-loadBanner").addJsonExtra("params", initInfo.getParams()).report();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FYADMediation.this.mContainer.loadBanner(initInfo);
            }
        });
        sendDebugger("loadBanner", initInfo.getParams(), "", "success", "成功");
        logDebugger("loadBanner", initInfo.getParams(), "", "成功");
    }


    /**
     * Same pattern as loadBanner, but takes a plain FYAMInfo with only the placement id used by
     * the bridge.
     */
    public void showBanner(final FYAMInfo info) {
        if (info == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("showBanner", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("showBanner", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").desc("调用-showbanner").level("error").addExtra("message", "initInfo 不能为空").report();
            return;
        }
        LogService.init().eventId("90001").desc("调用-showbanner").addJsonExtra("params", info.getParams()).report();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FYADMediation.this.mContainer.showBanner(info);
            }
        });
        sendDebugger("showBanner", info.getParams(), "", "success", "成功");
        logDebugger("showBanner", info.getParams(), "", "成功");
    }

    /**
     * Returns "0" for a null info; otherwise returns whatever string the container reports,
     * synchronously.
     */
    public String isBannerLoad(FYAMInfo info) {
        if (info == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("isBannerLoad", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("isBannerLoad", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").desc("调用-isBannerLoad").level("error").addExtra("message", "initInfo 不能为空").report();
            return "0";
        }
        LogService.init().eventId("90001").desc("调用-isBannerLoad").addJsonExtra("params", info.getParams()).report();
        sendDebugger("isBannerLoad", info.getParams(), "", "success", "成功");
        logDebugger("isBannerLoad", info.getParams(), "", "成功");
        return mContainer.isBannerLoad(info);
    }


    /**
     * No init or config check. As in loadReward, the event report runs inside the posted runnable
     * together with the container call.
     */
    public void loadInterstitial(final FYAMInfo info) {
        if (info == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("loadInterstitial", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("loadInterstitial", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").level("error").desc("调用-loadInterstitial").addExtra("message", "initInfo 不能为空").report();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogService.init().eventId("90001").desc("调用-loadInterstitial").addJsonExtra("params", info.getParams()).report();
                FYADMediation.this.mContainer.loadInterstitial(info);
            }
        });
        sendDebugger("loadInterstitial", info.getParams(), "", "success", "成功");
        logDebugger("loadInterstitial", info.getParams(), "", "成功");
    }

    /**
     * Mirrors loadInterstitial: validation and debugger logging happen on the calling thread,
     * while the report and the show run on the UI thread.
     */
    public void showInterstitial(final FYAMInfo info) {
        if (info == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("showInterstitial", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("showInterstitial", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").desc("调用-show_interstitial").level("error").addExtra("message", "initInfo 不能为空").report();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogService.init().eventId("90001").desc("调用-show_interstitial").addJsonExtra("params", info.getParams()).report();
                FYADMediation.this.mContainer.showInterstitial(info);
            }
        });
        sendDebugger("showInterstitial", info.getParams(), "", "success", "成功");
        logDebugger("showInterstitial", info.getParams(), "", "成功");
    }


    /**
     * Same shape as isBannerLoad: "0" for a null info, otherwise the container's string returned
     * directly.
     */
    public String isInterstitialLoad(FYAMInfo info) {
        if (info == null) {
            FYAMResponse response = createResponse(210102, "initInfo 不能为空");
            sendDebugger("isInterstitialLoad", "", response.getExtraMessage(), "false", "initInfo 不能为空");
            logDebugger("isInterstitialLoad", FYStringUtils.clearNull(response.toJSON()), response.getExtraMessage(), "initInfo 不能为空");
            LogService.init().eventId("90001").desc("调用-isInterstitialLoad").level("error").addExtra("message", "initInfo 不能为空").report();
            return "0";
        }
        LogService.init().eventId("90001").desc("调用-isInterstitialLoad").addJsonExtra("params", info.getParams()).report();
        sendDebugger("isInterstitialLoad", info.getParams(), "", "success", "成功");
        logDebugger("isInterstitialLoad", info.getParams(), "", "成功");
        return mContainer.isInterstitialLoad(info);
    }


    // ------------------------------------------------------
    // 供Unity调用，其他SDK请忽略
    // ------------------------------------------------------


    public String bridgeCallFunc(String functionName, String infoJson) {
        // Dispatches by name to the public methods above and returns "" for every name except the
        // three is*Load queries, which pass through the container's string. Unknown names also
        // fall through to "". Each ad branch reads only "placementId" with optString, so a missing
        // key becomes "" rather than null and passes the target method's null check. Example:
        // ("loadReward", {"placementId":"p1"}) builds an FYAMInfo for p1 and calls loadReward.
        if (FYStringUtils.isEmpty(functionName)) {
            logDebuggerUnity("bridgeCallFunc", "funcName 不能为空", "");
            return "";
        }
        // Init needs a callback object that cannot be passed through this string interface, so
        // this name is only logged and bridgeDoInit must be used instead.
        if ("doInit".equals(functionName)) {//has used bridgeDoInit
            logDebuggerUnity("bridgeCallFunc", "funcName:" + functionName + ">>use bridgeDoInit", "");
        } else if ("loadReward".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            // Bad or empty JSON ends the call with "" and no ad callback; getBridgeInfo has
            // already logged the reason.
            if (json == null) return "";
            FYAMInfo initInfo = new FYAMInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            loadReward(initInfo);
        } else if ("showReward".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            if (json == null) return "";
            FYAMInfo initInfo = new FYAMInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            showReward(initInfo);
        } else if ("isRewardLoad".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            if (json == null) return "";
            FYAMInfo initInfo = new FYAMInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            return isRewardLoad(initInfo);
        } else if ("loadBanner".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            if (json == null) return "";
            // Banner JSON adds the two position keys; like placementId, either one defaults to ""
            // when absent.
            FYAMLoadBannerInfo initInfo = new FYAMLoadBannerInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            initInfo.setHorizontalPosition(json.optString("horizontalPosition"));
            initInfo.setVerticalPosition(json.optString("verticalPosition"));
            loadBanner(initInfo);
        } else if ("showBanner".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            if (json == null) return "";
            FYAMInfo initInfo = new FYAMInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            showBanner(initInfo);
        } else if ("isBannerLoad".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            if (json == null) return "";
            FYAMInfo initInfo = new FYAMInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            return isBannerLoad(initInfo);
        } else if ("loadInterstitial".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            if (json == null) return "";
            FYAMInfo initInfo = new FYAMInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            loadInterstitial(initInfo);
        } else if ("showInterstitial".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            if (json == null) return "";
            FYAMInfo initInfo = new FYAMInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            showInterstitial(initInfo);
        } else if ("isInterstitialLoad".equals(functionName)) {
            JSONObject json = getBridgeInfo(functionName, infoJson);
            if (json == null) return "";
            FYAMInfo initInfo = new FYAMInfo();
            initInfo.setPlacementId(json.optString("placementId"));
            return isInterstitialLoad(initInfo);
        } else if ("registVersion".equals(functionName)) {
            if (FYStringUtils.isEmpty(infoJson)) {
                logDebuggerUnity("registVersion", "infoJson 不能为空", "");
                return "";
            }
            JSONObject json = FYJSONUtils.jsonToJSONObject(infoJson);
            if (json == null) {
                logDebuggerUnity("registVersion", "infoJson 格式错误", "");
                return "";
            }
            String module = json.optString("module");
            if (FYStringUtils.isEmpty(module)) {
                module = "admediation";
            }
            String version = json.optString("version");
            String language = json.optString("language");
            FYDRegistVersionInfo info = new FYDRegistVersionInfo();
            info.setModule(module);
            info.setVerSion(version);
            info.setLanguage(language);
            FYDebugger.getInstance().registVersion(info);
        }
        return "";
    }

    /**
     * Returns null for empty or unparsable JSON, and the caller then gives up. The failure text is
     * placed in the params slot of logDebugger, with status "false".
     */
    private JSONObject getBridgeInfo(String functionName, String infoJson) {
        if (FYStringUtils.isEmpty(infoJson)) {
            logDebugger("bridgeCallFunc", "funcName:" + functionName + ">>infoJson 不能为空", "", "false");
            return null;
        }
        JSONObject json = FYJSONUtils.jsonToJSONObject(infoJson);
        if (json == null) {
            logDebugger("bridgeCallFunc", "funcName:" + functionName + ">>infoJson 格式错误", "", "false");
            return null;
        }
        return json;
    }

    /**
     * Validates the listener and the JSON, then reads only gameVersion, which defaults to "". It
     * then calls doInit with an adapter that turns each response into (callback name, response
     * JSON). Those names match the callback methods registered in registerDebugerModule. The
     * return value is always ""; the init result arrives later through the listener.
     */
    public String bridgeDoInit(String infoJson, FYADMediationBridgeCallback listener) {
        if (listener == null) {
            logDebuggerUnity("bridgeDoInit", "bridgeCallback 不能为空", "");
            return "";
        }
        if (FYStringUtils.isEmpty(infoJson)) {
            logDebuggerUnity("bridgeDoInit", "infoJson 不能为空", "");
            return "";
        }
        JSONObject json = FYJSONUtils.jsonToJSONObject(infoJson);
        if (json == null) {
            logDebuggerUnity("bridgeDoInit", "infoJson 格式错误", "");
            return "";
        }
        FYAMInitInfo initInfo = new FYAMInitInfo();
        initInfo.setGameVersion(json.optString("gameVersion", ""));
        doInit(initInfo, new FYAMCallback() {
            @Override
            public void fyamInitCallback(FYAMResponse response) {
                listener.callback("FYAMInitCallback", response.toJSON());
            }

            @Override
            public void fyamRewardCallback(FYAMResponse response) {
                listener.callback("FYAMRewardCallback", response.toJSON());
            }

            @Override
            public void fyamBannerCallback(FYAMResponse response) {
                listener.callback("FYAMBannerCallback", response.toJSON());
            }

            @Override
            public void fyamInterstitialCallback(FYAMResponse response) {
                listener.callback("FYAMInterstitialCallback", response.toJSON());
            }
        });
        return "";
    }

    /**
     * Single string-based callback used by bridge callers. The name tells which of the four
     * FYAMCallback methods produced retJSON.
     */
    public interface FYADMediationBridgeCallback {

        void callback(String callbackName, String retJSON);
    }


    /**
     * Lifecycle forwarders all follow one pattern: forward to the container, write a debugger log,
     * and record the event name in FYCLifecycle. onDestroy, onActivityResult, onNewIntent and
     * onRequestPermissionsResult log before forwarding; the others log after.
     */
    public void onCreate() {
        this.mContainer.onCreate();
        logDebugger("onCreate", "", "", "成功");
        FYCLifecycle.getInstance().setFunName("onCreate");
    }

    public void onRestart() {
        this.mContainer.onRestart();
        logDebugger("onRestart", "", "", "成功");
        FYCLifecycle.getInstance().setFunName("onRestart");
    }

    public void onStart() {
        this.mContainer.onStart();
        logDebugger("onStart", "", "", "成功");
        FYCLifecycle.getInstance().setFunName("onStart");
        // onStart and onStop are the only places here that update the background flag: false when
        // started, true when stopped.
        FYCLifecycle.getInstance().setIsBackground(false);
    }

    public void onResumed() {
        this.mContainer.onResumed();
        logDebugger("onResumed", "", "", "成功");
        FYCLifecycle.getInstance().setFunName("onResumed");
    }

    public void onPaused() {
        this.mContainer.onPaused();
        logDebugger("onPaused", "", "", "成功");
        FYCLifecycle.getInstance().setFunName("onPaused");
    }

    public void onStop() {
        this.mContainer.onStop();
        logDebugger("onStop", "", "", "成功");
        FYCLifecycle.getInstance().setFunName("onStop");
        FYCLifecycle.getInstance().setIsBackground(true);
    }

    public void onDestroy() {
        logDebugger("onDestroy", "", "", "成功");
        this.mContainer.onDestroy();
        FYCLifecycle.getInstance().setFunName("onDestroy");
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        logDebugger("onActivityResult", "", "", "成功");
        this.mContainer.onActivityResult(requestCode, responseCode, data);
        FYCLifecycle.getInstance().setFunName("onActivityResult");
    }

    public void onNewIntent(Intent intent) {
        logDebugger("onNewIntent", "", "", "成功");
        this.mContainer.onNewIntent(intent);
        FYCLifecycle.getInstance().setFunName("onNewIntent");
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        logDebugger("onRequestPermissionsResult", "", "", "成功");
        this.mContainer.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FYCLifecycle.getInstance().setFunName("onRequestPermissionsResult");
    }

    /**
     * Application-level hooks forward to the container with no logging and no FYCLifecycle update.
     */
    public void doApplicationOnCreate() {
        mContainer.doApplicationOnCreate();
    }

    public void doApplicationAttachBaseContext(Context base) {
        mContainer.doApplicationAttachBaseContext(base);
    }


    /**
     * All UI-thread hops in this class post onto whichever activity FYAPP currently reports as
     * top.
     */
    private Activity getActivity() {
        return FYAPP.getInstance().getTopActivity();
    }

    /**
     * Writes a timestamped log entry to the debugger and mirrors method and message to FYLog. The
     * msgText argument becomes the entry's status.
     */
    private void logDebugger(String method, String params, String message, String msgText) {
        FYDebuggerLogInfo info = new FYDebuggerLogInfo();
        info.setSdk(NAME);
        info.setModule("admediation");
        info.setMethod(method);
        info.setMessage(message);
        info.setStatus(msgText);
        info.setParams(params);
        info.setTime(FYTimeUtils.getDate());
        FYDebugger.getInstance().log(info);
        FYLog.d("SDK:" + NAME + ">>combine >>" + "method:" + method + ">>message:" + message);
    }

    /**
     * Only writes to FYLog, not to the debugger; empty arguments are normalised to "" before the
     * message is built.
     */
    private void logDebuggerUnity(String method, String message, String context) {
        if (FYStringUtils.isEmpty(method)) {
            method = "";
        }
        if (FYStringUtils.isEmpty(message)) {
            message = "";
        }
        if (FYStringUtils.isEmpty(context)) {
            context = "";
        }
        FYLog.d("#SDK:" + NAME + ">>combine >>" + "method:" + method + ">>message:" + message + "extra:");
    }

    /**
     * Sends a structured record through the debugger instance captured in the constructor; sdk and
     * module are both fixed to "admediation" and url is left empty.
     */
    private void sendDebugger(String method, String params, String message, String status, String statusText) {
        FYDebuggerInfo info = new FYDebuggerInfo();
        info.setSdk("admediation");
        info.setModule("admediation");
        info.setMethod(method);
        info.setParams(params);
        info.setUrl("");
        info.setMessage(message);
        info.setStatusText(statusText);
        info.setStatus(status);
        this.mDebugger.send(info);
    }

    /**
     * Describes this module to the debugger: its public method names grouped under display labels,
     * and the four callback names. The callback names are the same strings the forwarders and
     * bridgeDoInit use, so the debugger can match those log entries to this list.
     */
    private void registerDebugerModule() {
        FYDRegistModuleInfo info = new FYDRegistModuleInfo();
        info.setModule("admediation");
        info.setVersion(VERSION);
        info.setModuleName("广告聚合SDK");
        ArrayList<FYDMethodInfo> methods = new ArrayList<>();
        FYDMethodInfo methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("doInit");
        methodInfo.setMethodName("初始化");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("loadReward");
        methodInfo.setMethodName("加载激励视频广告");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("showReward");
        methodInfo.setMethodName("展示激励视频广告");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("isRewardLoad");
        methodInfo.setMethodName("激励视频广告是否已加载");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("loadBanner");
        methodInfo.setMethodName("加载Banner广告");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("showBanner");
        methodInfo.setMethodName("展示Banner广告");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("loadInterstitial");
        methodInfo.setMethodName("加载插屏广告");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("showInterstitial");
        methodInfo.setMethodName("展示插屏广告");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("showInterstitial");
        methodInfo.setMethodName("展示插屏广告");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onCreate");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onActivityResult");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onStart");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onStop");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onNewIntent");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onResumed");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onRestart");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onPaused");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("onRequestPermissionsResult");
        methodInfo.setMethodName("生命周期");
        methods.add(methodInfo);

        info.setMethods(methods);


        // Callback entries are registered separately from the callable methods, through
        // setCallbackMethods.
        ArrayList<FYDMethodInfo> callbackMethods = new ArrayList<>();
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("FYAMInitCallback");
        methodInfo.setMethodName("初始化回调");
        callbackMethods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("FYAMRewardCallback");
        methodInfo.setMethodName("激励视频广告回调");
        callbackMethods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("FYAMBannerCallback");
        methodInfo.setMethodName("Banner广告回调");
        callbackMethods.add(methodInfo);

        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("FYAMInterstitialCallback");
        methodInfo.setMethodName("插屏广告回调");
        callbackMethods.add(methodInfo);
        info.setCallbackMethods(callbackMethods);
        mDebugger.registModule(info);
    }

    /**
     * Builds the response used for null-argument failures, copying the message into both message
     * and extraMessage. These responses only feed debugger logs; no shown path passes them to the
     * listener.
     */
    private FYAMResponse createResponse(int status, String message) {
        FYAMResponse response = new FYAMResponse();
        response.setStatus(status);
        response.setExtraMessage(FYStringUtils.clearNull(message));
        response.setMessage(FYStringUtils.clearNull(message));
        return response;
    }

    /**
     * Registered on the container in the constructor. Each container event goes to the matching
     * private forwarder, which adds logging and the listener check.
     */
    private FYADMediationContainerCallback mContainerCallback = new FYADMediationContainerCallback() {
        @Override
        public void fyamInitCallback(FYAMResponse response) {
            initCallback(response);
        }

        @Override
        public void fyamRewardCallback(FYAMResponse response) {
            rewardCallback(response);
        }

        @Override
        public void fyamBannerCallback(FYAMResponse response) {
            bannerCallback(response);
        }

        @Override
        public void fyamInterstitialCallback(FYAMResponse response) {
            interstitialCallback(response);
        }
    };

    /**
     * The first response that arrives while a listener exists sets the latch and is delivered. Any
     * later response is only reported as a repeat. If the listener is still null, the latch stays
     * unset, so a later response can still be delivered. Example: if the container reports init
     * twice, the app sees the first one and the second only produces the repeat event.
     */
    private void initCallback(FYAMResponse response) {
        if (!isInitCallBack) {
            if (mListener != null) {
                isInitCallBack = true;
                logDebugger("FYAMInitCallback", FYStringUtils.clearNull(response.toJSON()), response.getMessage(), response.getMessage());
                sendDebugger("FYAMInitCallback", FYStringUtils.clearNull(response.toJSON()), response.getMessage(), "success", response.getMessage());
                mListener.fyamInitCallback(response);
                LogService.init().eventId("90002").desc("回调-FYAMInitCallback").addJsonExtra("callbackInfo", response.toJSON()).report();
            }
        } else {
            LogService.init().eventId("90002").desc("多次回调-FYAMInitCallback").addJsonExtra("callbackInfo", response.toJSON()).report();
        }
    }

    /**
     * No latch here: every reward response is logged, delivered and reported. That includes the
     * 210206 and 210202 responses produced by loadReward and showReward themselves.
     */
    private void rewardCallback(FYAMResponse response) {
        if (mListener != null) {
            logDebugger("FYAMRewardCallback", FYStringUtils.clearNull(response.toJSON()), response.getMessage(), response.getMessage());
            sendDebugger("FYAMRewardCallback", FYStringUtils.clearNull(response.toJSON()), response.getMessage(), "success", response.getMessage());
            mListener.fyamRewardCallback(response);
            LogService.init().eventId("90002").desc("回调-FYAMRewardCallback").addJsonExtra("callbackInfo", response.toJSON()).report();

        }
    }

    /**
     * Same order as rewardCallback: debugger log, debugger send, listener call, then event report.
     */
    private void bannerCallback(FYAMResponse response) {
        if (mListener != null) {
            logDebugger("FYAMBannerCallback", FYStringUtils.clearNull(response.toJSON()), response.getMessage(), response.getMessage());
            sendDebugger("FYAMBannerCallback", FYStringUtils.clearNull(response.toJSON()), response.getMessage(), "success", response.getMessage());
            mListener.fyamBannerCallback(response);
            LogService.init().eventId("90002").desc("回调-FYAMBannerCallback").addJsonExtra("callbackInfo", response.toJSON()).report();
        }
    }

    /**
     * Same forwarding sequence for interstitial responses, and likewise skipped while no listener
     * is set.
     */
    private void interstitialCallback(FYAMResponse response) {
        if (mListener != null) {
            logDebugger("FYAMInterstitialCallback", FYStringUtils.clearNull(response.toJSON()), response.getMessage(), response.getMessage());
            sendDebugger("FYAMInterstitialCallback", FYStringUtils.clearNull(response.toJSON()), response.getMessage(), "success", response.getMessage());
            mListener.fyamInterstitialCallback(response);
            LogService.init().eventId("90002").desc("回调-FYAMInterstitialCallback").addJsonExtra("callbackInfo", response.toJSON()).report();
        }
    }


    /**
     * Contract the container uses to report results back; mContainerCallback is the implementation
     * passed to setCallback.
     */
    public interface FYADMediationContainerCallback {

        void fyamInitCallback(FYAMResponse response);

        void fyamRewardCallback(FYAMResponse response);

        void fyamBannerCallback(FYAMResponse response);

        void fyamInterstitialCallback(FYAMResponse response);
    }

    /**
     * App-facing callback stored by doInit; bridgeDoInit adapts it to the string-based bridge
     * callback.
     */
    public interface FYAMCallback {

        void fyamInitCallback(FYAMResponse response);

        void fyamRewardCallback(FYAMResponse response);

        void fyamBannerCallback(FYAMResponse response);

        void fyamInterstitialCallback(FYAMResponse response);
    }

    /**
     * Implemented by the class loaded by name in the constructor. Because it is created with
     * newInstance, that class needs an accessible no-argument constructor.
     */
    public interface FYADMediationContainerProtocol {


        void doInit(FYAMInitInfo initInfo);

        void setCallback(FYADMediationContainerCallback callback);

        void setDev(boolean dev);

        void setDevURLMap(Map urlMap);


        void loadReward(FYAMInfo initInfo);

        void showReward(FYAMInfo initInfo);

        String isRewardLoad(FYAMInfo initInfo);

        void loadBanner(FYAMLoadBannerInfo initInfo);

        void showBanner(FYAMInfo initInfo);

        String isBannerLoad(FYAMInfo initInfo);

        void loadInterstitial(FYAMInfo initInfo);

        void showInterstitial(FYAMInfo initInfo);

        String isInterstitialLoad(FYAMInfo initInfo);

        void onCreate();

        void onRestart();

        void onStart();

        void onResumed();

        void onPaused();

        void onStop();

        void onDestroy();

        void onActivityResult(int requestCode, int responseCode, Intent data);

        void onNewIntent(Intent intent);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

        void doApplicationOnCreate();

        void doApplicationAttachBaseContext(Context context);


    }

    /**
     * Returns the same NAME constant that logDebugger stamps into each entry's sdk field.
     */
    public String name() {
        return NAME;
    }

    /**
     * Returns the same VERSION constant registered with the debugger by doInit and
     * registerDebugerModule.
     */
    public String version() {
        return VERSION;
    }
}
