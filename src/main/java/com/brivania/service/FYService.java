/*
 * Exposes a single shared object that opens FYServiceActivity at three points of a game's flow:
 * before login, before entering the game and after entering it. It also offers a string bridge
 * that lets Unity C# code call the same entry points by name with a JSON payload. doInit stores an
 * app id, channel id and app key, and each entry point prefers these over the core config's
 * values. Each entry point checks its required fields in order; the first empty one is reported to
 * the debugger and LogService and the call returns. Otherwise the call is reported as a success, a
 * Bundle of fields plus an MD5 sign is built, and the activity is started from the top activity.
 * The constructor registers the module and its four methods with FYDebugger, and each sendDebugger
 * call reports an SDK version built from the module names it collects.
 */
package com.brivania.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYTimeUtils;
import com.brivania.debuger.FYDebugger;
import com.brivania.debuger.model.FYDMethodInfo;
import com.brivania.debuger.model.FYDRegistModuleInfo;
import com.brivania.debuger.model.FYDRegistVersionInfo;
import com.brivania.debuger.model.FYDebuggerInfo;
import com.brivania.debuger.model.FYDebuggerLogInfo;
import com.brivania.service.callback.BridgeCallback;
import com.brivania.service.callback.InitCallback;
import com.brivania.service.activity.FYServiceActivity;
import com.brivania.service.manager.FYSUrlManager;
import com.brivania.service.manager.LogService;
import com.brivania.service.model.FYSAfterEnterGameInfo;
import com.brivania.service.model.FYSBeforeEnterGameInfo;
import com.brivania.service.model.FYSBeforeLoginInfo;
import com.brivania.service.model.FYSInitInfo;
import com.brivania.service.model.FYSResponse;
import com.brivania.service.model.FYServiceInfo;
import com.brivania.service.widget.FYKefuReSourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FYService {
    /**
     * The shared instance, created on the first getInstance call. Every caller then sees the same
     * stored app id, channel id, app key and dev settings.
     */
    private static FYService fyService;
    public static final String NAME = "FYService";
    public static final String VERSION = "3.3.53";
    public static final String INTERNAL_VERSION = "10292";
    /**
     * mAppId, mChannelId and mAppKey are written only by doInit with a non-null FYSInitInfo. While
     * they are empty, the entry points use FYCoreConfigManager's values instead.
     */
    private String mAppId;
    private String mChannelId;
    private String mAppKey;
    /**
     * Kept here so getDevURLMap can read it back; setDevURLMap also hands it to FYSUrlManager.
     */
    private Map<String, String> devURLMap;
    private boolean isDev;
    /**
     * Field initialisers run before the constructor body, so the debugger is already set when the
     * constructor logs and registers through it.
     */
    private FYDebugger debugger = FYDebugger.getInstance();
    /**
     * Holds the names of this module, FYAPP and FYDebugger, in that order. sendDebugger passes
     * this list to getSDKVersion on every call.
     */
    private List<String> mModules;

    public String name() {
        return NAME;
    }

    public String version() {
        return VERSION;
    }

    /**
     * Runs once, inside the first getInstance call, so the FYAPP and FYDebugger instances are also
     * touched at that moment.
     */
    private FYService() {
        debugger.logModuleVersion(name(), version());
        debugger.registModuleVersion(name(), version());
        registerDebugerModule();
        mModules = new ArrayList<>();
        mModules.add(name());
        mModules.add(FYAPP.getInstance().name());
        mModules.add(FYDebugger.getInstance().name());
    }

    public static FYService getInstance() {
        // The first call constructs the instance; later calls return the stored one.
        if (fyService == null) {
            fyService = new FYService();
        }
        return fyService;
    }

    /**
     * 登录前调用
     */

    public void beforeLogin(FYSBeforeLoginInfo beforeLoginInfo) {
        // A null argument is reported with an empty params string, since there is no object to
        // read params from, and nothing is launched.
        if (beforeLoginInfo == null) {
            FYSResponse response = createResponse(-1, "enterGameInfo不能为空");
            // Each failure is reported in three places: to the debugger panel through sendDebugger
            // with status "false", to the debugger log through logDebugger, and to LogService at
            // error level.
            sendDebugger("beforeLogin", "", response.getExtraMessage(), "false", "失败");
            logDebugger("beforeLogin", "", response.getExtraMessage(), "失败");
            LogService.init().eventId("20001")
                    .level("error")
                    .desc("调用-beforeLogin")
                    .addExtra("message", "enterGameInfo不能为空")
                    .report();
            return;
        }
        // gameVersion is the only required field here. open_id and every server and player key are
        // sent as empty strings.
        String gameVerSion = beforeLoginInfo.getGameVersion();
        if (FYStringUtils.isEmpty(gameVerSion)) {
            FYSResponse response = createResponse(-1, "gameVerSion 不能为空");
            sendDebugger("beforeLogin", beforeLoginInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("beforeLogin", beforeLoginInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().eventId("20001")
                    .level("error")
                    .desc("调用-beforeLogin")
                    .addExtra("message", "gameVerSion 不能为空")
                    .report();
            return;
        }

        // The success report comes before the Bundle is built, so a failure while building or
        // launching still leaves a success entry behind.
        sendDebugger("beforeLogin", beforeLoginInfo.getParams(), "", "success", "成功");
        logDebugger("beforeLogin", beforeLoginInfo.getParams(), "", "成功");
        LogService.init().eventId("20001")
                .desc("调用-beforeLogin")
                .addExtra("params", beforeLoginInfo.getParams())
                .report();

        Bundle bundle = new Bundle();
        // app_id and channel_id fall back separately. For example, a doInit that set only appId
        // still takes channel_id from FYCoreConfigManager.
        if (!FYStringUtils.isEmpty(mAppId)) {
            bundle.putString("app_id", mAppId);
        } else {
            bundle.putString("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        }

        if (!FYStringUtils.isEmpty(mChannelId)) {
            bundle.putString("channel_id", mChannelId);
        } else {
            bundle.putString("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        }
        // source is 1 here, 2 in beforeEnterGame and 3 in afterEnterGame, so the three launches
        // carry different values for this key.
        bundle.putString("source", "1");
        bundle.putString("open_id", "");
        bundle.putString("language", FYKefuReSourceUtil.getLocalLanguage());
        bundle.putString("game_version", gameVerSion);
        bundle.putString("device_model", FYDeviceInfo.getDeviceModel());
        bundle.putString("os_version", FYDeviceInfo.getOSVersion());
        bundle.putString("os","2");
        // The server and player keys are present but empty, so all three entry points send a
        // Bundle with the same set of keys.
        bundle.putString("server_id", "");
        bundle.putString("server_name", "");
        bundle.putString("player_id", "");
        bundle.putString("player_name", "");
        bundle.putString("player_lever", "");
        bundle.putString("player_lever_vip", "");
        // The sign covers the same open_id sent in the bundle. Here open_id is empty, so only the
        // "&" and the app key after it are hashed. beforeEnterGame and afterEnterGame put the
        // real openId in front of the same suffix.
        bundle.putString("sign", FYMD5Utils.md5("&" + getAppKey()));
        // The top activity from FYAPP is both the Intent's context and the activity that starts
        // it, so one must exist when this runs. getActivity is looked up again for each use.
        Intent intent = new Intent(getActivity(), FYServiceActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    /**
     * 进入游戏前调用
     */
    public void beforeEnterGame(FYSBeforeEnterGameInfo beforeEnterGameInfo) {
        // As in beforeLogin, a null argument is reported with empty params and the call returns
        // before any Bundle is built.
        if (beforeEnterGameInfo == null) {
            FYSResponse response = createResponse(-1, "enterGameInfo不能为空");
            sendDebugger("beforeEnterGame", "", response.getExtraMessage(), "false", "失败");
            logDebugger("beforeEnterGame", "", response.getExtraMessage(), "失败");
            LogService.init().eventId("20001")
                    .level("error")
                    .desc("调用-beforeEnterGame")
                    .addExtra("message", "enterGameInfo不能为空")
                    .report();
            return;
        }
        // Both values are read before either is checked. gameVersion is checked first, so if both
        // are empty only the gameVersion message is reported.
        String gameVerSion = beforeEnterGameInfo.getGameVersion();
        String openId = beforeEnterGameInfo.getOpenId();
        if (FYStringUtils.isEmpty(gameVerSion)) {
            FYSResponse response = createResponse(-1, "gameVerSion 不能为空");
            sendDebugger("beforeEnterGame", beforeEnterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("beforeEnterGame", beforeEnterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().eventId("20001")
                    .level("error")
                    .desc("调用-beforeEnterGame")
                    .addExtra("message", "gameVerSion 不能为空")
                    .report();
            return;
        }
        // openId is required here because it goes into both open_id and the sign.
        if (FYStringUtils.isEmpty(openId)) {
            FYSResponse response = createResponse(-1, "openId 不能为空");
            sendDebugger("beforeEnterGame", beforeEnterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("beforeEnterGame", beforeEnterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().eventId("20001")
                    .level("error")
                    .desc("调用-beforeEnterGame")
                    .addExtra("message", "openId不能为空")
                    .report();
            return;
        }


        sendDebugger("beforeEnterGame", beforeEnterGameInfo.getParams(), "", "success", "成功");
        logDebugger("beforeEnterGame", beforeEnterGameInfo.getParams(), "", "成功");
        LogService.init().eventId("20001")
                .desc("调用-beforeEnterGame")
                .addExtra("params", beforeEnterGameInfo.getParams())
                .report();
        // The Bundle matches beforeLogin's except for source, open_id and sign.
        Bundle bundle = new Bundle();

        if (!FYStringUtils.isEmpty(mAppId)) {
            bundle.putString("app_id", mAppId);
        } else {
            bundle.putString("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        }

        if (!FYStringUtils.isEmpty(mChannelId)) {
            bundle.putString("channel_id", mChannelId);
        } else {
            bundle.putString("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        }

        bundle.putString("source", "2");
        bundle.putString("open_id", openId);
        bundle.putString("language", FYKefuReSourceUtil.getLocalLanguage());
        bundle.putString("game_version", gameVerSion);
        bundle.putString("device_model", FYDeviceInfo.getDeviceModel());
        bundle.putString("os_version", FYDeviceInfo.getOSVersion());
        bundle.putString("os", "2");
        bundle.putString("server_id", "");
        bundle.putString("server_name", "");
        bundle.putString("player_id", "");
        bundle.putString("player_name", "");
        bundle.putString("player_lever", "");
        bundle.putString("player_lever_vip", "");
        // The sign is the MD5 of openId, then "&", then the app key. For an openId of "abc",
        // the input is "abc&" followed by the key. Changing open_id without changing this input
        // makes the two disagree.
        bundle.putString("sign", FYMD5Utils.md5(openId + "&" + getAppKey()));
        Intent intent = new Intent(getActivity(), FYServiceActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    /**
     * 进入游戏后调用
     */

    public void afterEnterGame(FYSAfterEnterGameInfo enterGameInfo) {
        if (enterGameInfo == null) {
            FYSResponse response = createResponse(-1, "enterGameInfo不能为空");
            sendDebugger("afterEnterGame", "", response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", "", response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "enterGameInfo不能为空")
                    .report();
            return;
        }
        // All eight fields are read first and then checked in the order they were read; the first
        // empty one ends the call. For example, if serverId and playerName are both empty, only
        // the serverId message is reported.
        String gameVerSion = enterGameInfo.getGameVersion();
        String openId = enterGameInfo.getOpenId();
        String serverId = enterGameInfo.getServerId();
        String serverName = enterGameInfo.getServerName();
        String playId = enterGameInfo.getPlayerId();
        String playName = enterGameInfo.getPlayerName();
        String playLever = enterGameInfo.getPlayerLevel();
        String vipLever = enterGameInfo.getPlayerLevelVip();

        if (FYStringUtils.isEmpty(gameVerSion)) {
            FYSResponse response = createResponse(-1, "gameVerSion 不能为空");
            sendDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "gameVerSion 不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(openId)) {
            FYSResponse response = createResponse(-1, "openId 不能为空");
            sendDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "openId 不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(serverId)) {
            FYSResponse response = createResponse(-1, "serverId 不能为空");
            sendDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "serverId 不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(serverName)) {
            FYSResponse response = createResponse(-1, "serverName 不能为空");
            sendDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "serverName 不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(playId)) {
            FYSResponse response = createResponse(-1, "playerId 不能为空");
            sendDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "playerId不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(playName)) {
            FYSResponse response = createResponse(-1, "playerName 不能为空");
            sendDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "playerName不能为空")
                    .report();
            return;
        }
        if (FYStringUtils.isEmpty(playLever)) {
            FYSResponse response = createResponse(-1, "playLevel 不能为空");
            sendDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "playLevel不能为空")
                    .report();
            return;
        }
        // vipLevel is the last check. The call reaches the success report only when all eight
        // fields are non-empty.
        if (FYStringUtils.isEmpty(vipLever)) {
            FYSResponse response = createResponse(-1, "vipLevel 不能为空");
            sendDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "false", "失败");
            logDebugger("afterEnterGame", enterGameInfo.getParams(), response.getExtraMessage(), "失败");
            LogService.init().level("error")
                    .eventId("20001")
                    .desc("调用-afterEnterGame")
                    .addExtra("message", "vipLevel 不能为空")
                    .report();
            return;
        }


        sendDebugger("afterEnterGame", enterGameInfo.getParams(), "", "success", "成功");
        logDebugger("afterEnterGame", enterGameInfo.getParams(), "", "成功");
        LogService.init().eventId("20001")
                .desc("调用-afterEnterGame")
                .addJsonExtra("params", enterGameInfo.getParams())
                .report();

        // Unlike the other two entry points, every server and player key here carries the caller's
        // value.
        Bundle bundle = new Bundle();
        if (!FYStringUtils.isEmpty(mAppId)) {
            bundle.putString("app_id", mAppId);
        } else {
            bundle.putString("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        }

        if (!FYStringUtils.isEmpty(mChannelId)) {
            bundle.putString("channel_id", mChannelId);
        } else {
            bundle.putString("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        }

        bundle.putString("source", "3");
        bundle.putString("open_id", openId);
        bundle.putString("language", FYKefuReSourceUtil.getLocalLanguage());
        bundle.putString("game_version", gameVerSion);
        bundle.putString("device_model", FYDeviceInfo.getDeviceModel());
        bundle.putString("os_version", FYDeviceInfo.getOSVersion());
        bundle.putString("os", "2");
        bundle.putString("server_id", serverId);
        bundle.putString("server_name", serverName);
        bundle.putString("player_id", playId);
        bundle.putString("player_name", playName);
        bundle.putString("player_lever", playLever);
        bundle.putString("player_lever_vip", vipLever);
        // The sign input is the same as in beforeEnterGame: openId, then "&", then the app key. A
        // new key from doInit therefore changes the sign of every later launch.
        bundle.putString("sign", FYMD5Utils.md5(openId + "&" + getAppKey()));
        Intent intent = new Intent(getActivity(), FYServiceActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    /**
     * 初始化SDK
     */

    public void doInit(FYSInitInfo initInfo) {

        // When initInfo is not null, its appId, channelId and appKey always overwrite the stored
        // values, even if they are empty. An empty value then makes the entry points fall back to
        // FYCoreConfigManager. When initInfo is null, the stored values are kept and an empty
        // FYSInitInfo is used only for logging.
        if (initInfo != null) {
            mAppId = initInfo.getAppId();
            mChannelId = initInfo.getChannelId();
            mAppKey = initInfo.getAppKey();
        } else {
            initInfo = new FYSInitInfo();
        }

        // Init is always reported as a success, because no field is checked and empty values are
        // accepted.
        sendDebugger("doInit", initInfo.getParams(), "", "success", "成功");
        logDebugger("doInit", initInfo.getParams(), "", "成功");

        // Registers the version with FYDebugger on each doInit call, in addition to the
        // constructor's registModuleVersion call.
        FYDRegistVersionInfo info = new FYDRegistVersionInfo();
        info.setModule("service");
        info.setVerSion(version());
        info.setLanguage("Android(Java)");
        FYDebugger.getInstance().registVersion(info);

        LogService.init().eventId("20001")
                .desc("调用-doinit")
                .addJsonExtra("params", initInfo.getParams())
                .report();
    }

    @Deprecated
    public void showService(FYServiceInfo serviceInfo) {
    }

    /**
     * Every call in this class passes status -1. The message is stored as both message and
     * extraMessage, and callers here read only extraMessage for their reports. The response never
     * leaves the class, because the entry points return nothing.
     */
    private FYSResponse createResponse(int status, String message) {
        FYSResponse response = new FYSResponse();

        response.setStatus(status);
        response.setExtraMessage(message);
        response.setMessage(message);
        return response;
    }

    /** The app key given to doInit, else the core config's; the entry points sign with it. */
    private String getAppKey() {
        return !FYStringUtils.isEmpty(mAppKey) ? mAppKey : FYCoreConfigManager.getInstance().FY_GAME_APPKEY;
    }

    /**
     * Looks up the top activity on each call without caching it, so the result is whichever
     * activity FYAPP tracks at that moment.
     */
    private Activity getActivity() {

        return FYAPP.getInstance().getTopActivity();
    }

    @Deprecated
    public void doInit(FYSInitInfo initInfo, final InitCallback sCallback) {
    }

    /**
     * 用于Unity中C#调用
     **/
    public String bridgeCallFunc(String funcName, String infoJson) {
        // Returns an empty string in every case. Problems found before dispatch are written only
        // to FYLog through logDebuggerUnity, not to the debugger or LogService.
        if (FYStringUtils.isEmpty(funcName)) {
            logDebuggerUnity("bridgeCallFunc", "funcName 不能为空");
            return "";
        }
        if (FYStringUtils.isEmpty(infoJson)) {
            logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>infoJson 不能为空");
            return "";
        }
        // FYJSONUtils returns null when parsing fails, which the next check catches.
        JSONObject jObject = FYJSONUtils.jsonToJSONObject(infoJson);
        if (jObject == null) {
            logDebuggerUnity("bridgeCallFunc", "funcName:" + funcName + ">>infoJson 格式错误");
            return "";
        }

        // Missing keys become empty strings through optString's default, so the entry point's own
        // checks report them. For example, a payload without openId sent to beforeEnterGame is
        // rejected with the openId message.
        if ("beforeLogin".equals(funcName)) {
            FYSBeforeLoginInfo beforeLoginInfo = new FYSBeforeLoginInfo();
            beforeLoginInfo.setGameVersion(jObject.optString("gameVersion", ""));
            beforeLogin(beforeLoginInfo);
        } else if ("doInit".equals(funcName)) {
            FYSInitInfo initInfo = new FYSInitInfo();
            initInfo.setAppId(jObject.optString("appId", ""));
            initInfo.setChannelId(jObject.optString("channelId", ""));
            // doInit keeps the appKey for the entry points' sign.
            initInfo.setAppKey(jObject.optString("appKey", ""));
            doInit(initInfo);
        } else if ("beforeEnterGame".equals(funcName)) {
            FYSBeforeEnterGameInfo beforeEnterGameInfo = new FYSBeforeEnterGameInfo();
            beforeEnterGameInfo.setGameVersion(jObject.optString("gameVersion", ""));
            beforeEnterGameInfo.setOpenId(jObject.optString("openId", ""));
            beforeEnterGame(beforeEnterGameInfo);
        } else if ("afterEnterGame".equals(funcName)) {
            FYSAfterEnterGameInfo afterEnterGameInfo = new FYSAfterEnterGameInfo();
            afterEnterGameInfo.setGameVersion(jObject.optString("gameVersion", ""));
            afterEnterGameInfo.setOpenId(jObject.optString("openId", ""));
            afterEnterGameInfo.setServerId(jObject.optString("serverId", ""));
            afterEnterGameInfo.setServerName(jObject.optString("serverName", ""));
            afterEnterGameInfo.setPlayerId(jObject.optString("playerId", ""));
            afterEnterGameInfo.setPlayerName(jObject.optString("playerName", ""));
            afterEnterGameInfo.setPlayerLevel(jObject.optString("playerLevel", ""));
            afterEnterGameInfo.setPlayerLevelVip(jObject.optString("playerLevelVip", ""));
            afterEnterGame(afterEnterGameInfo);
        } else if ("registVersion".equals(funcName)) {
            // optString without a default gives an empty string for a missing key, and the check
            // then turns it into "service". version and language are passed on even when empty.
            String module = jObject.optString("module");
            if (FYStringUtils.isEmpty(module)) {
                module = "service";
            }
            String version = jObject.optString("version");
            String language = jObject.optString("language");
            FYDRegistVersionInfo info = new FYDRegistVersionInfo();
            info.setModule(module);
            info.setVerSion(version);
            info.setLanguage(language);
            FYDebugger.getInstance().registVersion(info);
        } else {
            // An unknown function name is logged and ignored, and the return value is still empty.
            logDebuggerUnity("bridgeCallFunc", "funcName 不存在:" + funcName);
        }
        return "";
    }

    @Deprecated
    public String bridgeDoInit(String funcName, BridgeCallback bridgeCallback) {
        return "";
    }

    public boolean isDev() {
        return isDev;
    }

    /**
     * The flag is stored here and forwarded to FYSUrlManager; isDev reads only the copy kept here.
     */
    public void setDev(boolean dev) {
        isDev = dev;
        FYSUrlManager.getInstance().setDev(isDev);
    }

    public Map<String, String> getDevURLMap() {
        return devURLMap;
    }

    /**
     * The map is stored here and also given to FYSUrlManager, so getDevURLMap returns what was
     * last set.
     */
    public void setDevURLMap(Map<String, String> devURLMap) {
        this.devURLMap = devURLMap;
        FYSUrlManager.getInstance().setDevURLMap(this.devURLMap);
    }

    /**
     * Writes only to FYLog. bridgeCallFunc uses it for input errors found before any entry point
     * runs.
     */
    private void logDebuggerUnity(String method, String message) {
        String sdk = "FYService";
        FYLog.d(new StringBuffer("#sdk:").append(sdk).append(">>method:").append(method).append(">>message:").append(message).toString());
    }

    /**
     * Records one debugger log entry, stamped with FYTimeUtils.getDate() at the time of the call,
     * and echoes the method and message to FYLog. Params are stored as given; callers pass an
     * empty string when the argument was null.
     */
    private void logDebugger(String method, String params, String message, String status) {
        String sdk = "FYService";
        FYDebuggerLogInfo logInfo = new FYDebuggerLogInfo();
        logInfo.setSdk(sdk);
        logInfo.setModule("service");
        logInfo.setMethod(method);
        logInfo.setMessage(message);
        logInfo.setStatus(status);
        logInfo.setParams(params);
        logInfo.setTime(FYTimeUtils.getDate());
        debugger.log(logInfo);
        FYLog.d("SDK:" + sdk + ">>service >>method:" + method + ">>message:" + message);
    }

    /**
     * Sends the call result to the debugger, then rebuilds the SDK version from mModules and both
     * reports and logs it. This happens on every call, whether the call succeeded or failed.
     */
    private void sendDebugger(String method, String params, String message, String status, String statusText) {
        String sdk = "FYService";
        FYDebuggerInfo debuggerInfo = new FYDebuggerInfo();
        debuggerInfo.setSdk("service");
        debuggerInfo.setModule("service");
        debuggerInfo.setMethod(method);
        debuggerInfo.setParams(params);
        debuggerInfo.setMessage(message);
        debuggerInfo.setStatus(status);
        debuggerInfo.setStatusText(statusText);
        debugger.send(debuggerInfo);

        String version = debugger.getSDKVersion("FYService", mModules);
        debugger.reportSDKVersion("FYService", version);
        debugger.logSDKVersion(sdk, version);
    }

    /**
     * The method names registered here match the method strings that the entry points pass to
     * sendDebugger and logDebugger, under the same module "service".
     */
    private void registerDebugerModule() {
        FYDRegistModuleInfo moduleInfo = new FYDRegistModuleInfo();
        moduleInfo.setModule("service");
        moduleInfo.setVersion(version());
        moduleInfo.setModuleName("客服SDK");

        // The list is built in the order doInit, beforeLogin, beforeEnterGame, afterEnterGame. A
        // new FYDMethodInfo is created for each entry so no two entries share one object.
        ArrayList<FYDMethodInfo> methods = new ArrayList<>();
        FYDMethodInfo methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("doInit");
        methodInfo.setMethodName("初始化");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("beforeLogin");
        methodInfo.setMethodName("登录前");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("beforeEnterGame");
        methodInfo.setMethodName("进入游戏前");
        methods.add(methodInfo);
        methodInfo = new FYDMethodInfo();
        methodInfo.setMethod("afterEnterGame");
        methodInfo.setMethodName("进入游戏后");
        methods.add(methodInfo);

        moduleInfo.setMethods(methods);
        debugger.registModule(moduleInfo);
    }
}
