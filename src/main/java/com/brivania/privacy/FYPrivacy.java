/*
 * Provides a privacy-consent module whose work is driven by start. The JSON bridge entry points
 * parse their input into a start request and wrap a string callback around the auth callback.
 * start puts the listener into FYPRAuthCallBackListenerHodler and copies the app identity,
 * protocol titles and permission list into the FYPRInitInfo singleton. It then reports to the
 * debugger, registers the version, and calls the controller's beforeCheckAuth as its last step.
 * Building an instance creates the controller and registers this module's method and callback
 * names with FYDebugger.
 */
package com.brivania.privacy;

import a.a.a.d.PrivacyController;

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
import com.brivania.privacy.bean.FYPRInitInfo;
import com.brivania.privacy.bean.FYPRPermissionInfo;
import com.brivania.privacy.bean.FYPRResponse;
import com.brivania.privacy.bean.FYPRStartInfo;
import com.brivania.privacy.listener.FYPRAuthCallBackListenerHodler;
import com.brivania.privacy.listener.FYPRAuthCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FYPrivacy {
    /**
     * Created once per instance in the constructor; checkAuth and start both delegate to it.
     */
    public PrivacyController mController;

    /**
     * Filled lazily by getInstance; it is a public field, so it reads null until that first call.
     */
    public static FYPrivacy instance = null;
    public FYDebugger mDebugger;

    /**
     * The first call also runs the constructor, which registers the debugger module.
     */
    public static FYPrivacy getInstance() {
        if (instance == null) {
            instance = new FYPrivacy();
        }
        return instance;
    }

    public FYPrivacy() {
        this.mController = new PrivacyController();

        // Must be assigned before registerDebugerModule, which calls mDebugger.registModule.
        mDebugger = FYDebugger.getInstance();

        registerDebugerModule();
    }

    /**
     * Writes one debugger log entry tagged with NAME, module "privacy" and the FYTimeUtils.getDate
     * timestamp, and mirrors method and message to FYLog.
     */
    private void logDebugger(String method, String params, String message, String status) {
        //记录日志到 debugger
        FYDebuggerLogInfo logInfo = new FYDebuggerLogInfo();
        logInfo.setSdk(NAME);
        logInfo.setModule("privacy");
        logInfo.setMethod(method);
        logInfo.setMessage(message);
        logInfo.setStatus(status);
        logInfo.setParams(params);
        logInfo.setTime(FYTimeUtils.getDate());

        mDebugger.log(logInfo);
        FYLog.d("SDK:" + NAME + ">>privacy >>method:" + method + ">>message:" + message);
    }

    /**
     * Writes only to FYLog, never to the debugger; a method or message that FYStringUtils.isEmpty
     * flags is printed as an empty string.
     */
    private void logDebuggerUnity(String method, String message, String extra) {
        if (FYStringUtils.isEmpty(method)) {
            method = "";
        }

        if (FYStringUtils.isEmpty(message)) {
            message = "";
        }

        FYLog.d("#SDK:" + NAME + ">>privacy >>method:" + method + ">>message:" + message + "extra:");
    }

    /**
     * 注册 Debuger 侧边栏设置
     */
    private void registerDebugerModule(){
        //注册模块信息快读设置
        FYDRegistModuleInfo moduleInfo = new FYDRegistModuleInfo();
        // The "privacy" key is the same module name used by logDebugger and sendDebugger, which
        // ties their entries to this registration.
        moduleInfo.setModule("privacy");
        moduleInfo.setVersion(FYPrivacy.VERSION);
        moduleInfo.setModuleName("隐私保护SDK");

        //注册 Debugger 侧边栏接口信息
        ArrayList<FYDMethodInfo> methodInfos = new ArrayList<>();
        FYDMethodInfo fydMethodInfo = new FYDMethodInfo();
        // The method keys "start" and "checkAuth" are the same strings that bridgeCallFunc
        // dispatches on.
        fydMethodInfo.setMethod("start");
        fydMethodInfo.setMethodName("发起授权");
        methodInfos.add(fydMethodInfo);

        FYDMethodInfo checkAuthInfo = new FYDMethodInfo();
        checkAuthInfo.setMethod("checkAuth");
        checkAuthInfo.setMethodName("查看协议");
        methodInfos.add(checkAuthInfo);

        moduleInfo.setMethods(methodInfos);

        // 设置回调列表
        ArrayList<FYDMethodInfo> callbackMethods = new ArrayList<>();

        FYDMethodInfo authCallbackInfo = new FYDMethodInfo();
        // Matches the method name that bridgeDoInit passes to the bridge callback with each auth
        // response.
        authCallbackInfo.setMethod("FYPRAuthCallback");
        authCallbackInfo.setMethodName("授权回调");
        callbackMethods.add(authCallbackInfo);

        moduleInfo.setCallbackMethods(callbackMethods);

        // Runs once for each constructed instance.
        mDebugger.registModule(moduleInfo);
    }

    /**
     * Sends a structured record in which sdk and module are both "privacy" and the url is always
     * empty.
     */
    private void sendDebugger(String method, String params, String message, String status, String statusText) {
        FYDebuggerInfo info = new FYDebuggerInfo();
        info.setSdk("privacy");
        info.setModule("privacy");
        info.setMethod(method);
        info.setParams(params);
        info.setUrl("");
        info.setMessage(message);
        info.setStatus(status);
        info.setStatusText(statusText);
        mDebugger.send(info);
    }

    /**
     * 通用的 SDK调用方法
     *
     * @param funcName 方法名
     * @param infoJson Json参数(没有填"{}")
     * @return 方法调用的返回值(异步调用无返回值)
     */
    public String bridgeCallFunc(String funcName, String infoJson) {
        // Every path returns "", so results show up only in logs and debugger records.
        if (FYStringUtils.isEmpty(funcName)) {
            logDebuggerUnity("bridgeCallFunc", "funcName 不能为空", "");
            return "";
        }

        if ("start".equals(funcName)) {
            // Here "start" only logs, because the start flow needs a callback and bridgeDoInit
            // provides one.
            logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>use bridgeDoInit", "");
        } else if ("checkAuth".equals(funcName)) {
            //小窗口打开 Privacy
            checkAuth();
        } else if ("registVersion".equals(funcName)) {
            // Empty or unparsable input is logged and then ignored, and nothing is registered.
            if (FYStringUtils.isEmpty(infoJson)) {
                logDebuggerUnity("bridgeDoInit", "infoJson 不能为空", "");
                return "";
            }

            JSONObject jsonObject = FYJSONUtils.jsonToJSONObject(infoJson);
            if (jsonObject == null) {
                logDebuggerUnity("bridgeDoInit", "infoJson 格式错误", "");
                return "";
            }
            // For example, {"version":"1.0"} registers module "privacy", version "1.0" and
            // language "", because optString returns "" for keys that are missing.
            String module = jsonObject.optString("module");
            if (FYStringUtils.isEmpty(module)) {
                module = "privacy";
            }
            String version = jsonObject.optString("version");
            String language = jsonObject.optString("language");

            FYDRegistVersionInfo registVersionInfo = new FYDRegistVersionInfo();
            registVersionInfo.setModule(module);
            registVersionInfo.setVerSion(version);
            registVersionInfo.setLanguage(language);
            FYDebugger.getInstance().registVersion(registVersionInfo);
        }

        return "";
    }

    /**
     * Bridge 初始化
     *
     * @param infoJson           Json参数(没有填"{}")
     * @param interfaceCallback 授权结果回调
     * @return 方法调用的返回值(异步调用无返回值)
     */
    public String bridgeDoInit(String infoJson, final FYPrivacyBridgeCallback interfaceCallback) {
        // The callback is checked first because it is the only route by which the auth result
        // reaches the bridge caller.
        if (interfaceCallback == null) {
            logDebuggerUnity("bridgeDoInit", "bridgeCallback 不能为空", "");
            return "";
        }

        if (FYStringUtils.isEmpty(infoJson)) {
            logDebuggerUnity("bridgeDoInit", "infoJson 不能为空", "");
            return "";
        }

        JSONObject jsonObject = FYJSONUtils.jsonToJSONObject(infoJson);
        if (jsonObject == null) {
            logDebuggerUnity("bridgeDoInit", "infoJson 格式错误", "");
            return "";
        }
        // A missing key becomes "". If protocolTitles or permissionInfos is missing, optJSONArray
        // returns null and the lists below stay empty.
        String appId = jsonObject.optString("appId", "");
        String appKey = jsonObject.optString("appKey","");
        String channelId = jsonObject.optString("channelId","");
        JSONArray protocolTitleArray = jsonObject.optJSONArray("protocolTitles");
        JSONArray permissionInfoArray = jsonObject.optJSONArray("permissionInfos");
        FYLog.d("infoJson:"+infoJson);


        // Both lists are always non-null when passed on, even when the JSON leaves them out.
        ArrayList<String> protocolTitles = new ArrayList<>();
        ArrayList<FYPRPermissionInfo> permissionInfos = new ArrayList<>();


        if (protocolTitleArray != null) {
            if(protocolTitleArray.length() > 0){
                // Empty titles are dropped: ["Terms", "", "Privacy"] yields ["Terms", "Privacy"].
                for(int i = 0; i < protocolTitleArray.length(); i++) {
                    String title = protocolTitleArray.optString(i);
                    if (!FYStringUtils.isEmpty(title)) {
                        protocolTitles.add(title);
                    }
                }
            }
        }
         // FYPRPermissionInfo
        if (permissionInfoArray != null) {
            if(permissionInfoArray.length() > 0){
                FYLog.d(permissionInfoArray.length());
                for (int i = 0; i < permissionInfoArray.length(); i++) {
                    // An entry that is not an object makes optJSONObject return null and is
                    // skipped; a missing type or desc becomes "".
                    JSONObject permissionInfoObj = permissionInfoArray.optJSONObject(i);
                    if(permissionInfoObj!=null) {
                        FYPRPermissionInfo pinfo = new FYPRPermissionInfo();
                        String type = permissionInfoObj.optString("type");
                        String desc = permissionInfoObj.optString("desc");
                        pinfo.setType(type);
                        pinfo.setDesc(desc);
                        permissionInfos.add(pinfo);
                    }
                }
            }
        }

        // Builds the same request object that a native caller would pass to start directly.
        FYPRStartInfo startInfo = new FYPRStartInfo();
        startInfo.setAppId(appId);
        startInfo.setAppKey(appKey);
        startInfo.setChannelId(channelId);
        startInfo.setProtocolTitles(protocolTitles);
        startInfo.setPermissionInfos(permissionInfos);

        // Each auth response is serialised with toJSON and forwarded under the method name
        // "FYPRAuthCallback".
        start(startInfo, new FYPRAuthCallback() {
            @Override
            public void authCallback(FYPRResponse response) {
                interfaceCallback.callback("FYPRAuthCallback", response.toJSON());
            }
        });

        // The return value carries no result; the outcome reaches the caller only through
        // interfaceCallback.
        return "";
    }

    public interface FYPrivacyBridgeCallback {
        void callback(String method, String content);
    }


    /**
     * 小弹窗
     */
    public void checkAuth() {
        // Both debugger entries are written after the controller call returns and always report
        // success.
        mController.checkAuth();

        sendDebugger("checkAuth", "", "", "success", "成功");
        logDebugger("checkAuth", "", "", "成功");
    }

    public void start(FYPRStartInfo startInfo, FYPRAuthCallback listener) {

        // startInfo is dereferenced without a check, so callers must pass a non-null request.
        String appId = startInfo.getAppId();
        String appKey = startInfo.getAppKey();
        String channelId = startInfo.getChannelId();
        ArrayList<String> list=startInfo.getProtocolTitles();
        ArrayList<FYPRPermissionInfo> perissionInfos = startInfo.getPerissionInfos();
        // 初始化回调
        FYPRAuthCallBackListenerHodler.getInstence().setListener(listener);

        // 初始化参数
        FYPRInitInfo.getInstance().setAppId(appId);
        // These values live in the process-wide FYPRInitInfo rather than on this instance, and
        // they are all written before beforeCheckAuth runs below.
        FYPRInitInfo.getInstance().setAppKey(appKey);
        FYPRInitInfo.getInstance().setChannelId(channelId);
        FYPRInitInfo.getInstance().setProtocolTitles(list);
        FYPRInitInfo.getInstance().setmPermissionInfos(perissionInfos);

        // getParams supplies the text recorded as the params of the debugger entries.
        sendDebugger("start", startInfo.getParams(), "", "success", "成功");
        logDebugger("start", startInfo.getParams(), "", "成功");

        //版本注册
        FYDRegistVersionInfo registVersionInfo = new FYDRegistVersionInfo();
        // Registers the fixed VERSION with the language "Android(Java)"; the registVersion path in
        // bridgeCallFunc lets a bridge caller register its own values instead.
        registVersionInfo.setModule("privacy");
        registVersionInfo.setVerSion(FYPrivacy.VERSION);
        registVersionInfo.setLanguage("Android(Java)");
        FYDebugger.getInstance().registVersion(registVersionInfo);


        //先校验是否需要跳转授权页
        mController.beforeCheckAuth();

    }


    /**
     * SDK版本（同时Debuger）
     */
    public static final String VERSION = "3.3.52";

    /**
     * 内部版本
     * 忽略
     */
    public static final String INTERNAL_VERSION = "10289";

    /**
     * SDK Name
     */
    public static final String NAME = "FYPrivacy";
}
