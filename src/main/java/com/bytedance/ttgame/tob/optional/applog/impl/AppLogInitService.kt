/*
 * Sets up the AppLog analytics SDK for the host SDK and holds back host initialisation until a
 * device ID (did) is available. On the first init call, the class registers an IDataObserver and
 * an event handler on the AppLogDelegate. It then builds an InitConfig with channel, endpoints and
 * privacy switches and starts AppLog. When the observer reports IDs or remote config, onDidLoaded
 * checks the delegate's did and calls GBCommonSDK.init at most once. Header and active-event
 * parameters both come from getCommonCustomParams, which merges core-service data, attribution
 * strings, plugin versions, extra report arguments and values stored by setHeaderInfoAllTimes.
 */
package com.bytedance.ttgame.tob.optional.applog.impl

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.bytedance.applog.IDataObserver
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.api.config.CloudGameInfoUtils
import com.bytedance.ttgame.tob.common.host.api.internal.ExtraCapability
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.annotation.DexVmp
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.common.host.framework.util.DeviceInfoUtils
import com.bytedance.ttgame.tob.common.host.framework.util.Objects
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import gbsdk.optional.applog.AppLogEventHandler
import gbsdk.optional.applog.AppLogNetworkClient
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

class AppLogInitService : AbsOptionalService(), IAppLogInitService {

    /**
     * The delegate is resolved on first use and may be null, so each use goes through a null-safe
     * call and does nothing when no delegate is found.
     */
    private val appLogDelegateLazy: Lazy<AppLogDelegate?> = lazy { AppLogDelegateFactory.find() }
    /**
     * Set once onDidLoaded has seen a non-empty did, so that later observer callbacks (ID load,
     * remote ID, remote config) do not call GBCommonSDK.init again.
     */
    @Volatile
    private var mDidGot = false
    /**
     * Becomes true only at the end of initAppLog, after the delegate's init; init checks it first
     * to short-circuit repeat calls.
     */
    private var mAppLogInited = false
    /**
     * Assigned on the first init call and captures that call's activity and callback for every
     * later observer event.
     */
    private lateinit var mAppLogListener: IDataObserver
    /**
     * Keeps values from setHeaderInfoAllTimes so they are merged into every header map built
     * later; ConcurrentHashMap rejects null values, which is why inserts skip nulls.
     */
    private val headerInfo = ConcurrentHashMap<String, Any>()

    companion object {
        private const val SUCCESS_URI = "https://success.ctobsnssdk.com"
        private const val LINK_URI = "https://toblog-alink.ctobsnssdk.com"
        private const val TOB_URI = "https://toblog.ctobsnssdk.com"
        private const val OCEAN_URI = "https://log-api.oceanengine.com"
        private const val DEFAULT_ENV = "prod"
        private const val TAG = "AppLogInitService"
        private const val PPE = "ppe"
        private const val BOE = "boe"
        private const val ONLINE = "online"
        private const val X_TT_ENV = "x_tt_env"
        private const val ENVIRONMENT = "environment"
        private const val ATTRIBUTION_FORMAT = "attribution_format"
        private const val CLICK_ID_NATURE = "click_id_nature"
        private const val CLICK_ID = "click_id"
        private const val PLUGIN_PKG_NAME_PREFIX = "gbsdk.plugin."
        private const val KEY_PLUGIN_VERSION_PREFIX = "p_vc_"
    }

    private fun getAppLogDelegate(): AppLogDelegate? {
        return appLogDelegateLazy.value
    }


    /**
     * On a repeat call after AppLog setup, the host is initialised directly when a did exists;
     * otherwise the callback gets code -3. On the first call, the observer and event handler are
     * registered before initAppLog starts AppLog.
     */
    override fun init(activity: Activity, callback: InitCallback?) {
        ALogger.w(TAG, "[osdk_init]init, activity=$activity")

        if (mAppLogInited) {
            if (TextUtils.isEmpty(getAppLogDelegate()?.did)) {
                ALogger.w(TAG, "[osdk_init]init, AppLog has been init but did is null")
                callback?.onFailed(-3, "AppLog has been init but did is null")
            } else {
                ALogger.i(TAG, "[osdk_init]init, AppLog has been init and did not empty")
                GBCommonSDK.init(activity, callback)
            }

            return
        }

        mAppLogListener = object : IDataObserver {
            override fun onIdLoaded(deviceId: String, iid: String, ssid: String) {
                // Each ID or config callback is reposted to the main thread, so onDidLoaded's
                // check-then-set of mDidGot and GBCommonSDK.init always run there.
                AppExecutors.getInstance().mainThread().execute{
                    val appLogDelegate = getAppLogDelegate()
                    // Re-reads the did from the delegate instead of using the deviceId argument;
                    // an empty did only logs, and the code waits for a later callback.
                    if (!TextUtils.isEmpty(appLogDelegate?.did)) {
                        ALogger.i(TAG, "[osdk_init]onIdLoaded")
                        onDidLoaded(activity, callback)
                    } else {
                        ALogger.w(TAG, "[osdk_init]onIdLoaded, but appLogDelegate?.getDid() is empty")
                    }
                }
            }

            override fun onRemoteIdGet(changed: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String, oldSsid: String, newSsid: String) {
                AppExecutors.getInstance().mainThread().execute {
                    val appLogDelegate = getAppLogDelegate()
                    if (!TextUtils.isEmpty(appLogDelegate?.did)) {
                        ALogger.i(TAG, "[osdk_init]onRemoteIdGet")
                        onDidLoaded(activity, callback)
                    } else {
                        ALogger.w(TAG, "[osdk_init]onRemoteIdGet, but appLogDelegate?.getDid() is empty")
                    }
                }
            }

            // Calls onDidLoaded with no did check of its own; onDidLoaded still requires a
            // non-empty did before doing anything.
            override fun onRemoteConfigGet(changed: Boolean, jsonObject: JSONObject?) {
                AppExecutors.getInstance().mainThread().execute {
                    onDidLoaded(activity, callback)
                }
            }

            // AB config and vid changes are ignored.
            override fun onRemoteAbConfigGet(changed: Boolean, jsonObject: JSONObject) {

            }

            override fun onAbVidsChange(vids: String, extVids: String) {

            }
        }

        val coreService = ServiceManager.getService(ICoreDataService::class.java)
        // When the core service reports a cloud run, the user unique ID is cleared to an empty
        // string before AppLog is initialised.
        if(coreService?.isRunningCloud() == true){
            getAppLogDelegate()?.userUniqueID = ""
        }
        getAppLogDelegate()?.addDataObserver(mAppLogListener)
        getAppLogDelegate()?.setEventHandler(AppLogEventHandler.INSTANCE)
        initAppLog(activity)
    }

    /**
     * Each non-null entry is remembered in headerInfo for later header rebuilds, while the whole
     * map is passed straight to the delegate now.
     */
    override fun setHeaderInfoAllTimes(headerCustomParams: HashMap<String, Any>) {
        for ((key, value) in headerCustomParams) {
            if (value != null) {
                headerInfo[key] = value
            }
        }
        getAppLogDelegate()?.setHeaderInfo(headerCustomParams)
    }

    override fun getAppLogEventHandler(): IAppLogEventHandler {
        return AppLogEventHandler.INSTANCE
    }


    /**
     * Proceeds only while mDidGot is false and the did is non-empty. For example, if onIdLoaded
     * and onRemoteConfigGet both arrive with a did, the first sets mDidGot and initialises the
     * host, and the second does nothing.
     */
    private fun onDidLoaded(activity: Activity, callback: InitCallback?) {
        if (!mDidGot) {
            val tobDid = getAppLogDelegate()?.did
            if (TextUtils.isEmpty(tobDid).not()) {
                mDidGot = true
                ALogger.i(TAG, "[osdk_init]init success, tob did is = ${getAppLogDelegate()?.did}")
                GBCommonSDK.init(activity, callback)
            }
        }
    }
    /**
     * Channel selection: env falls back to "osdk". Env "cloud_game_3rd" always replaces the
     * package channel, and a null or blank channel also falls back to env. In debug mode, a
     * non-empty DebugUtils channel wins over both; for example, channel "" with no env gives
     * "osdk".
     */
    @DexVmp(true)
    private fun initAppLog(activity: Activity) {
        val coreService = ServiceManager.getService(ICoreDataService::class.java)
        // A missing core service or config leaves appId as an empty string.
        val appId = coreService?.getConfig()?.appId ?: ""
        var channel = coreService?.getPackageChannel()
        val env = coreService?.getEnv() ?: "osdk"
        if(env == "cloud_game_3rd"){
            channel = env
        }else if(channel.isNullOrBlank()){
            channel = env
        }
        if (coreService.isDebugMode()) {
            if(!TextUtils.isEmpty(DebugUtils.getChannel(activity))){
                channel = DebugUtils.getChannel(activity)
                ALogger.i(TAG, "[osdk_init]initAppLog, channel = $channel")
            }
        }

        val config = InitConfig(appId, channel)
        config.setNetworkClient(AppLogNetworkClient())
        config.setEnablePlay(true)
        // Register, active, profile and AB requests go to TOB_URI; log sending and settings go to
        // OCEAN_URI; link attribution and query go to LINK_URI.
        config.uriConfig = UriConfig.Builder()
            .setRegisterUri("$TOB_URI/service/2/device_register/")
            .setActiveUri("$TOB_URI/service/2/app_alert_check/")
            .setSendUris(arrayOf("$OCEAN_URI/service/2/app_log/"))
            .setProfileUri("$TOB_URI/service/2/profile/")
            .setSettingUri("$OCEAN_URI/service/2/log_settings/")
            .setAbUri("$TOB_URI/service/2/abtest_config/")
            .setALinkAttributionUri("$LINK_URI/service/2/attribution_data")
            .setALinkQueryUri("$LINK_URI/service/2/alink_data")
            .build()
        config.setAbEnable(true)
        config.isAutoStart = true
        // GAID, MAC, operator info and IMEI collection are all turned off before init.
        config.isGaidEnabled = false
        ALogger.i(TAG, "[osdk_init]initAppLog set gaid enabled false")
        config.isMacEnable = false
        config.isOperatorInfoEnabled = false
        config.isImeiEnable = false

        // Passed as a lambda, so the active params are built each time the delegate invokes it
        // rather than now, when did may still be empty.
        getAppLogDelegate()?.setActiveCustomParams { genActiveCustomParams() }


        // The top resumed activity is passed if there is one; otherwise the activity given to init
        // is used.
        getAppLogDelegate()?.init(activity, config, ActivityLifecycleManager.getInstance().getTopResumedActivity() ?: activity)
        getAppLogDelegate()?.setUserAgent(getUa())
        // Runs after the delegate's init, and mAppLogInited is set only after this header step.
        setHeaderInfo(activity, coreService)
        mAppLogInited = true
        ALogger.i(TAG, "[osdk_init]initAppLog end")
    }

    /**
     * Reads the JVM "http.agent" property; a missing property or any Throwable yields an empty
     * string.
     */
    private fun getUa(): String {
        return try {
            System.getProperty("http.agent") ?: ""
        } catch (throwable: Throwable) {
            ""
        }
    }

    @DexVmp(true)
    private fun setHeaderInfo(context: Context, coreService: ICoreDataService) {
        // The four blank defaults below are written after getCommonCustomParams, so they overwrite
        // those keys even when headerInfo supplied them.
        val customeParams = getCommonCustomParams(coreService)
        //先给默认值，后续设置业务自定义值
        customeParams["device_ip"] = ""
        customeParams["game_type"] = ""
        customeParams["business_label"] = ""
        customeParams["network_carrier"] = ""
        val networkType = DeviceInfoUtils.getNetworkType(coreService.getAppContext())
        customeParams["network_type"] = networkType
        val userId = coreService.getUserId()
        customeParams["user_id"] = userId ?: ""
        val pkgName = coreService.getAppContext().packageName
        customeParams["pkg_name"] = pkgName

        // BOE is checked before PPE, so BOE wins when both are open; with neither open the values
        // stay "online" and "prod".
        var environment = ONLINE
        var xTtEnv = DEFAULT_ENV
        if (DebugUtils.isBoeOpen(context)) {
            environment = BOE
            xTtEnv = DebugUtils.getBoeHeader(context)
        } else if (DebugUtils.isPpeOpen(context)) {
            environment = PPE
            xTtEnv = DebugUtils.getPpeHeader(context)
        }
        customeParams[ENVIRONMENT] = environment
        customeParams[X_TT_ENV] = xTtEnv

        var coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        var switchData = coreDataService?.getInitSwitchData()
        // Without switch data, none of the osdk switch keys are added; the three flag keys appear,
        // with value 1, only when their flag is true.
        switchData?.let {
            customeParams.put("osdk_dl_status", it.getDataLinkStatus())
            if (it.getOnlyDataCheckStatusOpen()) {
                customeParams.put("osdk_data_check", 1)
            }

            if (it.getOsdkStatusGetFromConfig()) {
                customeParams.put("osdk_tcc_all", 1)
            }
            if (it.getDataLinkStatusGetFromConfig()) {
                customeParams.put("osdk_tcc_dl", 1)
            }
            customeParams.put("osdk_switch_from", it.getDataFrom())
        }

        getAppLogDelegate()?.setHeaderInfo(customeParams)
    }

    /**
     * Stringifies the common params, mapping null values to "". launch_id is added afterwards, so
     * it replaces any launch_id already in the map.
     */
    private fun genActiveCustomParams(): Map<String, String> {
        val result = HashMap<String, String>()
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        val customParams = getCommonCustomParams(coreDataService)
        for ((key, value) in customParams) {
            result[key] = value?.toString() ?: ""
        }
        val launchId = coreDataService.getLaunchId()
        result["launch_id"] = launchId
        ALogger.i(TAG, "[osdk_init]genActiveCustomParams, ticket:${result["ticket"]}, device_id: ${result["device_id"]}, unique_id: ${result["unique_id"]}, launch_id: ${result["launch_id"]}")
        return result
    }

    /**
     * Starts from the core service's ad attribution map, or an empty map when there is none.
     */
    private fun getCommonCustomParams(coreDataService: ICoreDataService): HashMap<String, Any?> {
        val customParams: HashMap<String, Any?> = coreDataService.getAdAttribution() ?: HashMap()
        //判断点击ID是否有值，如果没有值则尝试使用归因数据中的点击id
        val clickId = customParams[CLICK_ID];
        val clickIdNature = customParams[CLICK_ID_NATURE]
        // APK attribution JSON is consulted only when both click_id and click_id_nature are null
        // or empty. Inside its "extra" object, a missing key yields "osdk". A missing "extra" or
        // malformed JSON leaves both keys unset, and only a JSONException is caught and logged.
        if((clickId == null|| clickId.toString() == "") && (clickIdNature == null||clickIdNature.toString() == "")) {
            val apkAttribution = coreDataService.getApkAttribution()
            if (!apkAttribution.isNullOrEmpty()) {
                try {
                    val json = apkAttribution.trim()
                    val jsonObject = JSONObject(json)
                    val extraObject = jsonObject.optJSONObject("extra")
                    if (extraObject != null) {
                        customParams[CLICK_ID] = extraObject.optString("click_id", "osdk")
                        customParams[CLICK_ID_NATURE] = extraObject.optString("click_id_nature", "osdk")
                    }
                } catch (e: JSONException) {
                    ALogger.w(TAG, "[osdk_parse]parse click_id failed: ", e)
                }
            }

        }

        //判断归因信息是否为简化版
        val apkAttributionEx = coreDataService.getApkAttributionEx()
        // attribution_format is -1 when the Ex string is null or empty, 0 when it equals the plain
        // attribution string, and 1 otherwise; for example, equal strings "{}" and "{}" give 0.
        if (apkAttributionEx.isNullOrEmpty()) {
            customParams[ATTRIBUTION_FORMAT] = -1
        } else {
            if(Objects.equals(coreDataService.getApkAttribution(), coreDataService.getApkAttributionEx())) {
                customParams[ATTRIBUTION_FORMAT] = 0
            }else{
                customParams[ATTRIBUTION_FORMAT] = 1
            }
        }
        var pkgName = coreDataService.getAppContext().packageName
        customParams["app_id"] = coreDataService.getConfig().appId
        customParams["app_package"] = pkgName
        customParams["app_version"] = coreDataService.getAppContext().packageManager.getPackageInfo(pkgName, 0).versionName
        // Only the first element of each version pair is reported.
        customParams["osdk_version"] = coreDataService.getHostVersion().first
        customParams["osdk_cp_version"] = coreDataService.getPluginVersion().first
        customParams["channel_op"] = "bsdk"
        customParams["channel_id"] = coreDataService.getPackageChannel()
        // Read from the delegate at build time, so these can be null if the map is built before
        // the did loads.
        customParams["device_id"] = getAppLogDelegate()?.did
        customParams["unique_id"] = getAppLogDelegate()?.userUniqueID
        customParams["shunting"] = "bytedance_ad"
        if(isNeedAddIsOsdkEvent(coreDataService)) {
            customParams["is_osdk_event"] = true
        }
        customParams["ticket"] = coreDataService.getTicketId() ?: ""

        val unionMode = coreDataService.getConfig().unionMode
        customParams["union_mode_config"] = unionMode
        val autoUnionMode = coreDataService.getUnionMode()
        customParams["union_mode"] = autoUnionMode

        customParams["osdk_all_p_version"] = coreDataService.getAllPluginVersion()
        customParams["osdk_type"] = coreDataService.getOsdkType()
        customParams["platform_app_id"] = "3176"
        customParams["osdk_env"] = coreDataService.getEnv()
        customParams["osdk_comps"] = coreDataService.getComponents()

        // Plugin versions and extra arguments go in after the fixed keys and override same-named
        // keys; headerInfo and the click_id normalisation still come later.
        putPluginVersions(customParams, coreDataService)
        putExtraArguments(customParams)
        customParams["osdk_mock_new_user"] = DebugUtils.isMockDeviceInfo(coreDataService.getAppContext())
        customParams["is_cloud_game"] = coreDataService.getIsCloudGameValue()
        val initConfig = coreDataService.getInitConfig()
        initConfig?.let { it ->
            val cloudGameInfo = it.getCloudGameInfo()
            cloudGameInfo?.let {info->
                val cloudGameMap = CloudGameInfoUtils.getCloudGameInfoParams(info)
                if(cloudGameMap.isNotEmpty()){
                    // putAll lets cloud game params override any same-named key set above.
                    customParams.putAll(cloudGameMap)
                    ALogger.i(TAG,"[cg_3rd]init applog,put cloudGameInfo to header.custom: $cloudGameMap")
                }
            }
        }

        val orientation = coreDataService?.getConfig()?.screenOrientation ?: ""
        customParams["screen_orientation"] = orientation

        customParams["osdk_pkg_type"] = coreDataService?.getConfig()?.osdkPkgType ?: 0
        // A debugMode of true maps to 1; false or null maps to 0.
        val debugMode =  coreDataService?.getConfig()?.debugMode?.let { if(it) 1 else 0 } ?: 0
        customParams["data_link_env"] = debugMode
        // 渠道信息
        customParams["package_channel"] = coreDataService.getInitConfig()?.getPackageChannel() ?: ""
        // target sdk version
        val targetSdkVersion = coreDataService.getAppContext()?.applicationInfo?.targetSdkVersion ?: 0
        customParams["target_sdk_version"] = targetSdkVersion

        // 是否为数据检测包
        customParams["is_data_check_pkg"] = coreDataService.isDataCheck()

        // Merged near the end, so setHeaderInfoAllTimes values override same-named computed keys;
        // the click_id fields are still normalised below.
        customParams.putAll(headerInfo)

        // A click_id or click_id_nature that is null, empty or "cloud_game" becomes "osdk"; for
        // example, "cloud_game" from the cloud game map ends up as "osdk".
        if(customParams["click_id"] == null || customParams["click_id"].toString() == ""||customParams["click_id"].toString() == "cloud_game") {
            customParams["click_id"] = "osdk"
        }
        if(customParams["click_id_nature"] == null || customParams["click_id_nature"].toString() == ""||customParams["click_id_nature"].toString() == "cloud_game") {
            customParams["click_id_nature"] = "osdk"
        }

        return customParams
    }

    /**
     * UA转化包不需要添加此字段
     */
    private fun isNeedAddIsOsdkEvent(coreDataService: ICoreDataService): Boolean {
        // The flag is added for every osdk type except exactly "Android_Convert".
        return !coreDataService.getOsdkType().equals("Android_Convert")
    }

    private fun putPluginVersions(customParams: MutableMap<String, Any?>, coreDataService: ICoreDataService) {
        try {
            val pvs = coreDataService?.getAllPluginVersion()
            pvs?.let {
                for (it in pvs) {
                    // replace swaps every occurrence, not just a leading one; for example,
                    // "gbsdk.plugin.pay" becomes "p_vc_pay". Any exception stops the loop, but
                    // entries already written stay in the map.
                    val pkgName = it.key.replace(PLUGIN_PKG_NAME_PREFIX, KEY_PLUGIN_VERSION_PREFIX)
                    customParams[pkgName] = it.value
                }
            }
        } catch (e: Exception) {
            ALogger.w(TAG, "setPluginVersions for AppLog failed: ", e)
        }
    }

    private fun putExtraArguments(customParams: MutableMap<String, Any?>) {
        // Nothing is added when there is no report extra; only keys starting with "extra_" are
        // copied, with their values as-is.
        val extra = ExtraCapability.getReportExtra() ?: return
        for (it in extra.keys) {
            if (it.startsWith("extra_")) {
                customParams[it] = extra[it]
            }
        }
    }

}
