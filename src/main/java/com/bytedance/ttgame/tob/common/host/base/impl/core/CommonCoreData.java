/*
 * Holds process-wide SDK state in one eagerly created singleton: the parsed config, union mode,
 * user and session ids, plugin versions, privacy flag and cloud-game environment. init(Context)
 * must run before events are sent or components are read, because it sets the app context, config,
 * components info and app-log delegate, then works out and stores the union mode. sendLog prefixes
 * the event name, merges fixed, channel and shared external params, and hands the event to the
 * delegate. sendLogWithCache stores events in a cache repository until onAppLogPrepared replays
 * them on the disk executor. Plugin versions, the user unique id, the install random id and the
 * privacy flag are mirrored into CachedDataUtils so a later launch can read them.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData;
import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ConfigJsonParser;
import com.bytedance.ttgame.tob.common.host.base.api.core.DygameLogExtra;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil;
import com.bytedance.ttgame.tob.common.host.framework.util.StringUtil;
import com.bytedance.ttgame.tob.common.host.framework.util.UUIDUtils;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import gbsdk.common.host.ApkChannelInfo;
import gbsdk.common.host.AppLogSessionObserver;
import gbsdk.common.host.ComponentsInfo;
import gbsdk.common.host.EventSendGuard;
import gbsdk.common.host.HostSwitchSettings;
import gbsdk.common.host.SettingsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CommonCoreData {

    /**
     * Created when the class loads; the constructor is private, so every caller shares this one
     * instance.
     */
    private static CommonCoreData sInstance = new CommonCoreData();

    private static final String TAG = "CommonCoreData";

    private static final String REPO_NAME_CACHED_APPLOG_DATA = "cached_applog_data";

    private static final String REPO_NAME_CACHED_PLUGIN_VERSION = "repo_name_cached_plugin_version";

    private static final String KEY_IS_AGREE_PRIVACY_PROTECTION = "is_agree_privacy_protection";

    private static final String CACHED_KEY_USER_UNIQUE_ID_LAST = "cached_user_unique_id_last";

    private static final String KEY_INSTALL_RANDOM_ID = "install_random_id";

    /**
     * 本次Union模式初始值
     */
    private static final String FIRST_UNION_MODE = "first_union_mode";

    /**
     * Fixed host version name and code returned by getHostVersion.
     */
    private final Pair<String, Integer> hostVersion = new Pair<>("2.4.4.0", 24400);

    /**
     * In-memory plugin versions, replaced as a whole by setPluginVersion; while it is empty,
     * getAllPluginVersion reads the disk copy instead.
     */
    private final Map<String, Integer> allPluginVersion = new HashMap<>();

    private String mSessionValue;

    /**
     * user id
     */
    private String mUserId = "";

    private CommonConfig mConfig;


    private Activity mGameActivity;
    private Context appContext;

    private AppLogDelegate appLogDelegate;
    private final boolean isPluginSdk;

    private boolean needInitOnPrivacyAgreed = false;

    /**
     * Stays -1 until initUnionMode runs during init.
     */
    private int mUnionMode = -1;

    /**
     * Synchronized because sendLog copies its keys and reads values while other threads may add
     * params; each entry is merged into every event that does not already carry that key.
     */
    private final Map<String, Object> mExternalParams = Collections.synchronizedMap(new HashMap<String, Object>());

    private ComponentsInfo componentsInfo;

    private boolean isAppLogPrepared = false;

    private String mUserUniqueIdLast;

    /**
     * Gives each cached event key a sequence part, so two events cached in the same millisecond do
     * not overwrite each other.
     */
    public AtomicInteger counter = new AtomicInteger(0);

    // debug info 中新增的自定义参数
    private final HashMap<String, String> mDebugInfoParams = new HashMap<>();

    /**
     * -1 means not loaded yet; getInstallRandomId fills it lazily.
     */
    private long mInstallRandomId = -1;

    //是不是运行在CG
    private Boolean runningCloud;

    private boolean cloudTest = false;

    private InitSwitchData initSwitchData;
    /**
     * Caches the joined string built by getComponents; null or empty means it is not built yet.
     */
    private String mComponents = null;

    private InitConfig initConfig;

    private DygameLogExtra logExtra;


    /**
     * One random id per process, fixed when the singleton is constructed.
     */
    private final String launchId = UUIDUtils.INSTANCE.getUUID();

    public static CommonCoreData getInstance() {
        return sInstance;
    }

    /**
     * Detects the plugin build by trying to load a class; if loading throws, isPluginSdk stays
     * false. The field is final, so this is the only place it is set.
     */
    private CommonCoreData() {
        boolean pluginSdk = false;
        try {
            Class.forName("com.bytedance.ttgame.tob.packer.common.BuildConfig");
            pluginSdk = true;
        } catch (Exception e) {
            //標記不是插件版本
        }
        this.isPluginSdk = pluginSdk;
    }

    /**
     * Must run before sendLog, getComponents or getUnionMode are used. initUnionMode goes last
     * because it reads mConfig, parsed two lines earlier, and registers union_mode as an external
     * param.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        mConfig = ConfigJsonParser.parse(context, CommonConfig.class);
        componentsInfo = new ComponentsInfo(context);
        appLogDelegate = ServiceManager.getService(HostService.class).getAppLogDelegate();
        appLogDelegate.addSessionHook(new AppLogSessionObserver());
        initUnionMode();
    }

    /**
     * The first non-null config wins and later calls are ignored, so getEnv always sees the same
     * cloud game info.
     */
    public synchronized void setInitConfig(InitConfig initConfig) {
        if (this.initConfig == null && initConfig != null) {
            this.initConfig = initConfig;
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    public CommonConfig getConfig() {
        return mConfig;
    }

    public boolean isPluginSdk() {
        return isPluginSdk;
    }

    public int getUnionMode() {
        return mUnionMode;
    }

    /**
     * 主工程版本信息
     *
     * @return first主工程versionName，second主工程versionCode
     */
    public Pair<String, Integer> getHostVersion() {
        return hostVersion;
    }

    /**
     * 插件版本信息
     *
     * @return first插件名称，second插件versionCode
     */
    public Pair<String, Integer> getPluginVersion() {
        return ServiceManager.getService(IPluginContext.class).getChannelVersion();
    }

    /**
     * 所有插件版本信息（内存中没有时读取缓存）
     * @return key 插件名称 value 版本号
     */
    public Map<String, Integer> getAllPluginVersion() {
        // While memory is empty, for example before setPluginVersion in this process, every call
        // builds a fresh map from disk.
        if (allPluginVersion == null || allPluginVersion.isEmpty()) {
            return getAllPluginVersionFromCached();
        }
        return allPluginVersion;
    }

    private Map<String, Integer> getAllPluginVersionFromCached() {
        Map<String, Integer> result = new HashMap<>();
        Map<String, Object> pluginVersion = CachedDataUtils.getAll(REPO_NAME_CACHED_PLUGIN_VERSION);
        if (pluginVersion != null && !pluginVersion.isEmpty()) {
            for (Map.Entry<String, Object> eventEntry : pluginVersion.entrySet()) {
                // Only Integer values are kept; entries of any other type in the same repository
                // are dropped.
                if (eventEntry != null && eventEntry.getKey() != null && eventEntry.getValue() != null && eventEntry.getValue() instanceof Integer) {
                    result.put(eventEntry.getKey(), (Integer) eventEntry.getValue());
                }
            }
        }
        return result;
    }

    /**
     * The argument must be non-null, since putAll would throw. An empty map clears memory but
     * leaves the disk copy as it was, because cachedAllPluginVersion returns early.
     */
    public void setPluginVersion(Map<String, Integer> allPluginVersion) {
        this.allPluginVersion.clear();
        this.allPluginVersion.putAll(allPluginVersion);
        cachedAllPluginVersion(allPluginVersion);
    }

    private void cachedAllPluginVersion(final Map<String, Integer> pluginVersions) {
        if (pluginVersions == null || pluginVersions.isEmpty()) {
            return;
        }
        // The writes run on the disk executor and only add or overwrite keys. Plugins from earlier
        // calls that are missing from the new map stay in the repository.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Integer> pluginEntry : pluginVersions.entrySet()) {
                    if (pluginEntry != null && pluginEntry.getKey() != null && pluginEntry.getValue() != null) {
                        CachedDataUtils.putInt(REPO_NAME_CACHED_PLUGIN_VERSION, pluginEntry.getKey(), pluginEntry.getValue());
                    }
                }
            }
        });
    }

    public String getSessionValue() {
        return mSessionValue;
    }

    public void setSessionValue(String mSessionValue) {
        this.mSessionValue = mSessionValue;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public void setGameActivity(Activity mGameActivity) {
        this.mGameActivity = mGameActivity;
    }

    /**
     * 添加事件参数
     * @param extParams
     */
    public void addEventExternalParams(HashMap<String, Object> extParams) {
        if (extParams != null) {
            mExternalParams.putAll(extParams);
        }
    }

    /**
     * 添加事件参数
     * @param key
     * @param param
     */
    public void addEventExternalParam(String key, Object param) {
        if (!TextUtils.isEmpty(key) && param != null) {
            mExternalParams.put(key, param);
        }
    }

    /**
     * 上报事件，事件名加上前缀 osdk_
     */
    public void sendLog(String event, JSONObject param) {
        sendLog(true, event, param);
    }

    /**
     * 上报事件
     *
     * @param addPrefix 是否加上前缀 osdk_
     */
    public void sendLog(boolean addPrefix, String event, JSONObject param) {
        try {
            // For example, "login" becomes "osdk_login", while "osdk_login" and an empty name are
            // left unchanged.
            if (addPrefix && !TextUtils.isEmpty(event) && !event.startsWith("osdk_")) {
                event = "osdk_" + event;
            }
            // The guard runs before any params are built; anything it throws is handled by the
            // catch below.
            EventSendGuard.INSTANCE.checkInitialised();

            if (param == null) {
                param = new JSONObject();
            }

            // Fixed and channel params overwrite any caller value with the same key, whereas
            // external params below only fill keys the caller did not set.
            param.put("platform_app_id", "3176");

            String attribution = ApkChannelInfo.getApkAttribution();

            if (!TextUtils.isEmpty(attribution)) {
                param.put("attribution", attribution);
            }

            String ticketId = ApkChannelInfo.getTicketId();
            if(!TextUtils.isEmpty(ticketId)) {
                param.put("ticket_id", ticketId);
            }

            if (!mExternalParams.isEmpty()) {
                // The keys are copied into a list so the loop does not walk the synchronized map's
                // live key set while other threads add to it.
                ArrayList<String> keys = new ArrayList<>(mExternalParams.keySet());
                for (String key : keys) {
                    if (!param.has(key)) {
                        param.put(key, mExternalParams.get(key));
                    }
                }
            }

            appLogDelegate.onEventV3(event, param);
        } catch (Throwable t) {
            // In debug mode a failure surfaces as a RuntimeException wrapping the cause; otherwise
            // it is only logged and the event is dropped.
            if (ServiceManager.getService(ICoreDataService.class).isDebugMode()) {
                throw new RuntimeException("sendLog exception: " + t, t);
            }
            ALogger.w(TAG, "sendLog exception: " + t, t);
        }
    }

    public void sendLogWithCache(final String event, JSONObject param, boolean doAsync) {
        // Once app log is prepared, events skip the cache and go straight to sendLog with the
        // prefix applied.
        if (isAppLogPrepared) {
            sendLog(event, param);
            return;
        }
        // A null param is stored as "{}".
        final JSONObject params = param != null ? param : new JSONObject();
        Runnable cacheRunnable = new Runnable() {
            @Override
            public void run() {
                // Keys take the form event#sequence_millis, for example "pay#3_<millis>".
                // onAppLogPrepared takes the text before the first '#' as the event name.
                CachedDataUtils.putString(REPO_NAME_CACHED_APPLOG_DATA, event + "#" + counter.incrementAndGet() + "_" + System.currentTimeMillis(), params.toString());
                ALogger.d(TAG, "cacheAppLogData: " + event + "|" + params);
            }
        };
        // doAsync moves the disk write onto the disk executor; otherwise the write runs on the
        // caller's thread.
        if (doAsync) {
            AppExecutors.getInstance().diskIO().execute(cacheRunnable);
        } else {
            cacheRunnable.run();
        }
    }

    public void onAppLogPrepared() {
        // The flag is set before the replay is queued, so events sent after this point go to
        // sendLog instead of the cache.
        isAppLogPrepared = true;
        //applog初始化之前 事件先缓存 applog初始化后发送
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                //发送删除applog数据
                Map<String, Object> cacheAppLogData = CachedDataUtils.getAll(REPO_NAME_CACHED_APPLOG_DATA);
                if (cacheAppLogData == null || cacheAppLogData.size() == 0) {
                    return;
                }
                // The repository is cleared after the snapshot is read and before the replay
                // starts. An entry whose parsing or sending throws is skipped and not written
                // back.
                CachedDataUtils.clear(REPO_NAME_CACHED_APPLOG_DATA);
                for (Map.Entry<String, Object> eventEntry : cacheAppLogData.entrySet()) {
                    try {
                        String key = eventEntry.getKey().split("#")[0];
                        JSONObject params = new JSONObject(eventEntry.getValue().toString());
                        // Replay goes through sendLog(event, params), so the osdk_ prefix and the
                        // shared params are applied when the event is replayed, not when it was
                        // cached.
                        sendLog(key, params);
                        ALogger.d(TAG, "sendCachedAppLogData: " + key + "|" + params);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * 添加 debugInfo 的扩展参数
     *
     * @param keyName  参数名称
     * @param keyValue 参数值
     */
    public void addDebugInfoParam(String keyName, String keyValue) {
        if (!TextUtils.isEmpty(keyName) && keyValue != null) {
            mDebugInfoParams.put(keyName, keyValue);
        }
    }

    /**
     * 获取到所有自定义的 debug_info 的参数
     */
    public HashMap<String, String> getDebugInfoParams() {
        // Returns the live map, so callers see later additions and any change they make affects
        // it.
        return mDebugInfoParams;
    }


    public String getSettingsResponse() {
        return SettingsResponse.latest;
    }

    public boolean isNeedInitOnPrivacyAgreed() {
        return needInitOnPrivacyAgreed;
    }

    public void setNeedInitOnPrivacyAgreed(boolean needInitOnPrivacyAgreed) {
        this.needInitOnPrivacyAgreed = needInitOnPrivacyAgreed;
    }

    public boolean isPrivacyAgreed() {
        // Kept only on disk with no copy in memory; returns false if it was never set.
        return CachedDataUtils.getBoolean(KEY_IS_AGREE_PRIVACY_PROTECTION, false);
    }

    public void setPrivacyAgreed(boolean agreed) {
        CachedDataUtils.putBoolean(KEY_IS_AGREE_PRIVACY_PROTECTION, agreed);
    }

    /**
     * 获取缓存(或随机生成)的设备(安装)随机号
     */
    public long getInstallRandomId() {
        // -1 means "not loaded" in memory and "absent" on disk.
        if (mInstallRandomId != -1) {
            return mInstallRandomId;
        }
        mInstallRandomId = CachedDataUtils.getLong(KEY_INSTALL_RANDOM_ID, -1L);
        if (mInstallRandomId == -1) {
            // Generated once and stored, so later launches reuse the same value until the cache is
            // cleared.
            mInstallRandomId = Math.abs(new Random().nextLong());
            CachedDataUtils.putLong(KEY_INSTALL_RANDOM_ID, mInstallRandomId);
        }
        return mInstallRandomId;
    }

    private void initUnionMode() {
        // If the last launch stored normal mode and the config now asks for live mode, the stored
        // privacy consent is reset to false, so consent has to be given again.
        if (CachedDataUtils.getInt(FIRST_UNION_MODE, -1) == CommonConfig.UNION_MODE_NORMAL) {
            if (mConfig.unionMode == CommonConfig.UNION_MODE_LIVE) {
                //Union模式发生变更，需要删除隐私授权信息
                setPrivacyAgreed(false);
            }
        }

        int initUnionMode = mConfig.unionMode;
        // A default mode in the config is resolved from osdkType; a type not listed there stays at
        // the default mode.
        if (initUnionMode == CommonConfig.UNION_MODE_DEFAULT) {
            initUnionMode = getUnionModeByOsdkType(mConfig.osdkType);
        }

        // Stored on every init, so the next launch compares against this launch's resolved mode.
        CachedDataUtils.putInt(FIRST_UNION_MODE, initUnionMode);
        mUnionMode = initUnionMode;

        // union_mode then appears on every event whose params do not already set it.
        addEventExternalParam("union_mode", initUnionMode);
    }


    private int getUnionModeByOsdkType(String osdkType) {
        // "Android_Merge" and "Android_GameId" both map to live mode; a null or unmatched type
        // falls through to the default mode.
        if ("Android_Merge".equals(osdkType) || "Android_GameId".equals(osdkType)) {
            return CommonConfig.UNION_MODE_LIVE;
        } else if ("Android_Official".equals(osdkType)) {
            return CommonConfig.UNION_MODE_CPS;
        } else if ("Omnichannel_DataLink".equals(osdkType)) {
            return CommonConfig.UNION_MODE_DATA_LINK;
        } else if ("Omnichannel_ActivityLink".equals(osdkType)) {
            return CommonConfig.UNION_MODE_ACTIVITY_LINK;
        }
        return CommonConfig.UNION_MODE_DEFAULT;
    }


    public void setUserUniqueId(String userUniqueId) {
        // Null or empty ids are ignored, so the last good id stays in memory and on disk.
        if (StringUtil.isNullOrEmpty(userUniqueId)) {
            return;
        }
        this.mUserUniqueIdLast = userUniqueId;
        CachedDataUtils.putString(CACHED_KEY_USER_UNIQUE_ID_LAST, userUniqueId);
    }

    public String getUserUniqueId() {
        // Memory is checked first, then disk; returns "" when neither has a value, for example in
        // a new process before setUserUniqueId is called.
        if (StringUtil.isNotNullOrEmpty(mUserUniqueIdLast)) {
            return mUserUniqueIdLast;
        } else {
            return CachedDataUtils.getString(CACHED_KEY_USER_UNIQUE_ID_LAST, "");
        }
    }

    /**
     * 不要再使用这个变量判断是否运行在CG，请使用 isRunningCloudBackChannel
     */
    @Deprecated
    public boolean isRunningCloud() {
        // An unset value counts as false here, whereas getEnv treats an unset value as a reason to
        // check the channel environment.
        if (runningCloud == null) {
            return false;
        }
        return runningCloud;
    }

    /**
     * 当前环境是否为云游戏
     */
    public boolean isRunningCloudBackChannel() {
        // True only when getEnv resolves to "cloud_game"; "cloud_game_3rd" counts as false.
        return "cloud_game".equals(getEnv());
    }

    public void setRunningCloud(boolean runningCloud) {
        this.runningCloud = runningCloud;
    }

    public boolean isCloudTest() {
        return cloudTest;
    }

    public void setCloudTest(boolean cloudTest) {
        this.cloudTest = cloudTest;
    }

    public String getEnv() {
        // An explicit setRunningCloud value decides first. Otherwise "cloud_game" from
        // ApkChannelInfo.getEnvironment() is taken, and only then a cloud game info in InitConfig
        // gives "cloud_game_3rd". In all other cases the result is "osdk".
        if (runningCloud != null) {
            if (runningCloud) {
                return "cloud_game";
            } else {
                // For example, setRunningCloud(false) together with an InitConfig that has cloud
                // game info gives "cloud_game_3rd", not "osdk".
                if (this.initConfig != null && this.initConfig.getCloudGameInfo() != null) {
                    return "cloud_game_3rd";
                }
                return "osdk";
            }
        }

        String environment = ApkChannelInfo.getEnvironment();
        if (!TextUtils.isEmpty(environment)) {
            if ("cloud_game".equals(environment)) {
                return "cloud_game";
            }
        }
        if (this.initConfig != null && this.initConfig.getCloudGameInfo() != null) {
            return "cloud_game_3rd";
        }

        return "osdk";
    }

    public int getIsCloudGameValue() {
        // Maps getEnv to 0 for "osdk" and any other value, 1 for "cloud_game" and 2 for
        // "cloud_game_3rd".
        int isCloudGame = 0;
        String env = getEnv();
        if (env.equals("cloud_game")) {
            isCloudGame = 1;
        } else if (env.equals("cloud_game_3rd")) {
            isCloudGame = 2;
        }
        return isCloudGame;
    }

    public String getComponents() {
        // Only a non-empty result is cached, so an empty list or a failed build is recomputed on
        // every call.
        if (!TextUtils.isEmpty(mComponents)) {
            return mComponents;
        }

        String components = "";
        try {
            StringBuilder sb = new StringBuilder();
            // For example, the list ["a", "b", "c"] is joined as "a_b_c". If init has not run,
            // componentsInfo is null, the resulting exception is logged, and "" is returned.
            List<String> componentsList = componentsInfo.getComponentsList();
            for (int i = 0; i < componentsList.size(); i++) {
                if (i > 0) {
                    sb.append("_");
                }
                sb.append(componentsList.get(i));
            }
            mComponents = components = sb.toString();
        } catch (Exception e) {
            ALogger.w(TAG, "getComponents failed: ", e);
        }

        ALogger.i(TAG, "[osdk_init]getComponents: " + components);
        return components;
    }

    public List<String> getComponentsList() {
        // Before init this returns a new empty list instead of throwing.
        if (componentsInfo == null) {
            ALogger.e(TAG, "CommonCoreData need init!!!");
            return new ArrayList<>();
        }
        return componentsInfo.getComponentsList();
    }

    public boolean needRequestDataLinkSwitch() {
        // All conditions must hold: config loaded, not debug mode, omnichannel, not a local test
        // build, not cloud game, and the host switch on. The null check comes first so debugMode
        // is never read from a null config.
        return getInstance().getConfig() != null &&
                !getInstance().getConfig().debugMode &&
                ServiceManager.getService(ICoreDataService.class).isOmnichannel() &&
                !AppInfoUtil.isLocalTest(appContext) && !getInstance().isRunningCloudBackChannel() &&
                HostSwitchSettings.INSTANCE.getSwitches().requestDataLinkSwitch;
    }

    public InitSwitchData getInitSwitchData() {
        return initSwitchData;
    }

    public void setInitSwitchData(InitSwitchData initSwitchData) {
        this.initSwitchData = initSwitchData;
    }

    public String getLaunchId() {
        return launchId;
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public void updateDygameLogExtra(DygameLogExtra logExtra) {
        // A null argument is ignored, so the last non-null extra is kept.
        if(logExtra != null){
            this.logExtra = logExtra;
        }
    }

    public DygameLogExtra getLogExtra(){
        return logExtra;
    }

}
