/*
 * BaseChannel is the host-side entry point: it implements the public SDK API and the plugin
 * context by wiring together framework setup, shared core data, logging and a channel plugin that
 * is looked up lazily. prepare runs a synchronous setup phase and then starts two asynchronous
 * stages: Zeus preparation and the init-switch request. Each stage hands InitStateManager a
 * callback that runs changeStateToPrepared, which finishes patching and notifies the channel.
 * Later calls such as init, getService and the attribution getters delegate to InitManager,
 * ServiceManager and ICoreDataService. Channel-specific calls go through the IChannel cached in
 * realChannel.
 */
package com.bytedance.ttgame.tob.common.host.main

import android.app.Activity
import android.content.Context
import android.util.Pair

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.common.host.base.api.monitor.GBSDKMonitor
import com.bytedance.ttgame.tob.common.host.base.api.service.Public
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService
import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.util.ProcessUtils
import com.bytedance.ttgame.tob.common.plugin.api.IChannel
import com.bytedance.ttgame.tob.framework.service.annotation.IService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import gbsdk.common.host.HumeSdk
import gbsdk.common.host.InitSwitchRequester
import gbsdk.common.host.OpenUrlHandler
import gbsdk.common.host.ZeusInitializer
import gbsdk.common.host.HostInitHelper
import gbsdk.common.host.InitStateManager
import gbsdk.common.host.InitManager
import gbsdk.common.host.LaunchInitializer

class BaseChannel : GBCommonApi, IPluginContext {

    /**
     * Marked volatile so the double-checked locking in tryReLoadRealChannel can read it without
     * the lock and still see a channel stored by another thread.
     */
    @Volatile
    private var realChannel: IChannel? = null

    companion object {
        private const val TAG = "BaseChannel"
    }

    override fun prepare(context:Context){
        // Start time shared by every prepare monitor event, so each step reports the total
        // milliseconds since prepare began, not the time since the previous step. For example,
        // "step_before_zeus" at 12 and "step_prepare_sync" at 30 mean the steps between them took
        // 18 ms.
        val prepareStep = System.currentTimeMillis()

        //初始化service manager
        FrameworkInit.INSTANCE.init(context)
        // Core data is initialized here, before the switch callback below reads getInitSwitchData
        // and the privacy flags from it.
        CommonCoreData.getInstance().init(context)
        HostInitHelper.INSTANCE.preInit()
        // The safe calls mean ALogger setup is skipped without error when HostService or its
        // aLoggerDelegate is not registered.
        ServiceManager.getService(HostService::class.java)?.aLoggerDelegate?.initALogger(context)

        ALogger.i(TAG, "[osdk_init]prepare")
        //监控记录prepare各阶段耗时
        GBSDKMonitor.monitorInitEvent(
            "osdk_monitor_prepare_cost",
            null,
            System.currentTimeMillis() - prepareStep,
            "step_before_zeus"
        )

        //初始化zeus
        ZeusInitializer.INSTANCE.prepare(context) {
            // This lambda runs when Zeus preparation reports success, and only passes the prepared
            // state on to InitStateManager.
            ALogger.i(TAG,"[osdk_init]onZeusPrepareSuccess")
            InitStateManager.INSTANCE.onZeusPrepared {
                changeStateToPrepared(context, prepareStep)
            }
        }

        GBSDKMonitor.monitorInitEvent(
            "osdk_monitor_prepare_cost",
            null,
            System.currentTimeMillis() - prepareStep,
            "step_before_switch_request"
        )

        //开关在请求完成后，获取后续开关值
        InitSwitchRequester.Companion.getInstance().request(context) {
            // The logged switch data may be null at this point; the block below handles that case
            // by doing nothing.
            ALogger.i(TAG,"[osdk_init]onInitRequestCompleted, initSwitch: ${CommonCoreData.getInstance().getInitSwitchData()}")
            GBSDKMonitor.monitorInitEvent(
                "osdk_monitor_prepare_cost",
                null,
                System.currentTimeMillis() - prepareStep,
                "step_complete_switch_request"
            )

            // When the switch data is null or enableOsdkInit is false, all launch-time business
            // setup is skipped, but onSwitchPrepared below still runs.
            CommonCoreData.getInstance().getInitSwitchData()?.let {
                if (it.enableOsdkInit()) {

                    //启动相关业务初始化
                    LaunchInitializer.init()

                    //NPTH初始化
                    if (CommonCoreData.getInstance().isPrivacyAgreed) {
                        // Crash and salvage logging start only after privacy consent; otherwise
                        // the flag below defers them until consent is given.
                        ServiceManager.getService(HostService::class.java)?.let { hostService ->
                            hostService.npthDelegate?.initNpth(context)
                            hostService.salvageLogDelegate?.initSalvageLog(context)
                        }
                    } else {
                        // This flag records that the NPTH and salvage-log setup above still has to
                        // run once privacy is agreed.
                        CommonCoreData.getInstance().isNeedInitOnPrivacyAgreed = true
                    }

                    // From here on, timings cover only the case where OSDK init is enabled.
                    GBSDKMonitor.monitorInitEvent(
                        "osdk_monitor_prepare_cost",
                        null,
                        System.currentTimeMillis() - prepareStep,
                        "step_before_performance"
                    )
                    //启动性能监控
                    ServiceManager.getService(HostService::class.java)?.let { hostService ->
                        hostService.performanceDelegate?.initPerformanceMonitor(context)
                    }

                    //提供按方法名加载渠道插件的方式
                    InitManager.INSTANCE.setChannelLoader { method -> tryReLoadRealChannel(method) }

                    //上报游戏启动
                    CommonCoreData.getInstance().sendLog("game_launch", null)

                    //进行后续的生命周期派发
                    ServiceManager.dispatchLifecycle(
                        context,
                        "application_create",
                        true
                    )
                    // This timing marks the end of the switch-enabled branch inside the async
                    // callback, so it is normally later than the sync end logged at the bottom.
                    ALogger.i(TAG, "[osdk_init]prepare async end after init switch on, cost: ${System.currentTimeMillis() - prepareStep}")
                }
            }

            // Registered whatever the switch result, so the prepared state can still be reached
            // when OSDK init is disabled or no switch data exists.
            InitStateManager.INSTANCE.onSwitchPrepared {
                changeStateToPrepared(context, prepareStep)
            }
        }
        GBSDKMonitor.monitorInitEvent(
            "osdk_monitor_prepare_cost",
            null,
            System.currentTimeMillis() - prepareStep,
            "step_prepare_sync"
        )
        ALogger.i(TAG, "[osdk_init]prepare sync end, cost: ${System.currentTimeMillis() - prepareStep}")
    }

    /**
     * Both the Zeus path and the switch path pass the same prepareStep, so the reported costs stay
     * relative to the start of prepare. "prepare_ready" is dispatched on every call, while patch
     * loading and channel notification happen only when the switch enables OSDK init.
     */
    fun changeStateToPrepared(context: Context, prepareStep: Long) {
        ALogger.i(TAG,"[osdk_init]change state to prepared begin, cost: ${System.currentTimeMillis() - prepareStep}")
        ServiceManager.dispatchLifecycle(context, "prepare_ready", true)

        val initSwitchData = CommonCoreData.getInstance().initSwitchData
        if (initSwitchData != null && initSwitchData.enableOsdkInit()) {
            //初始化补丁并加载本地补丁
            val success = ServiceManager.getService(HostService::class.java)
                ?.frankieDelegate
                ?.init(context, ProcessUtils.isInMainProcess(context)) == true
            // Comparing with true turns a missing service or delegate (null) into false, so
            // loadLocalPatch is called only after init explicitly succeeds.
            if (success) {
                ServiceManager.getService(HostService::class.java)?.frankieDelegate?.loadLocalPatch()
            }

            // The default shouldInit of false is used because the SDK is not yet inited during
            // prepare; the channel is resolved and cached here if possible.
            val channel = tryReLoadRealChannel("onPrepareSuccess")
            channel?.onPrepareSuccess(context)
        }

        //监控记录prepare各阶段耗时
        GBSDKMonitor.monitorInitEvent(
            "osdk_monitor_prepare_cost",
            null,
            System.currentTimeMillis() - prepareStep,
            "step_prepare_completed"
        )

        ALogger.i(TAG,"[osdk_init]change state to prepared end, cost: ${System.currentTimeMillis() - prepareStep}")
    }

    override fun init(activity: Activity, callback: InitCallback?) {
        init(activity, callback, null)
    }

    override fun init(activity: Activity, callback: InitCallback?, initConfig: InitConfig?) {
        // Calls from any process other than the main one are rejected with code -4 before any init
        // helper runs.
        if (!ProcessUtils.isInMainProcess(activity)) {
            callback?.onFailed(-4, "init is only allowed to use in main process")
            return
        }

        // The host helper is initialized before InitManager starts the main init flow with the
        // caller's callback and config.
        HostInitHelper.INSTANCE.init(activity)
        InitManager.INSTANCE.init(activity, callback, initConfig)
    }

    override fun setGameActivity(activity: Activity?) {
        CommonCoreData.getInstance().gameActivity = activity
    }

    override fun setUserId(userId: String) {
        CommonCoreData.getInstance().userId = userId
    }

    override fun isInited(): Boolean {
        return InitStateManager.INSTANCE.isInited()
    }

    override fun <T : IService?> getService(clazz: Class<T>): T? {
        // Only service interfaces annotated with Public are exposed; any other interface returns
        // null without a monitor event.
        if (clazz.getAnnotation(Public::class.java) == null) {
            return null
        }
        return clazz.let {
            // A Public service that is not registered returns null, and the lookup failure is
            // recorded for monitoring.
            ServiceManager.getService(it) ?: run {recordWhenFail(it);null}
        }
    }

    private fun <T> recordWhenFail(clazz: Class<T>) {
        // The event records the service name, the current init state and the configured appId, so
        // lookups made before init completes can be told apart.
        val extJson = mapOf(
            "service" to clazz.simpleName,
            "state" to InitStateManager.INSTANCE.getState().stateName,
            "app" to CommonCoreData.getInstance().config.appId
        )
        GBSDKMonitor.monitorInitEvent("osdk_monitor_get_service_fail", extJson)
    }

    override fun getChannelVersion(): Pair<String, Int> {
        // When no channel plugin can be resolved, this falls back to an empty name with version 0.
        return tryReLoadRealChannel("getChannelVersion")?.channelVersion ?: run { Pair("", 0) }
    }

    override fun getNetUtils(): IPluginContext.NetUtils? {
        return tryReLoadRealChannel("getNetUtils")?.netUtils
    }

    override fun getPackageChannel(): String {
        // This getter and the ones below read a value from ICoreDataService and log it before
        // returning it.
        val packageChannel = ServiceManager.getService(ICoreDataService::class.java).packageChannel
        ALogger.i(TAG, "getPackageChannel return: $packageChannel")
        return packageChannel
    }

    override fun getApkAttribution(): String {
        val apkAttribution = ServiceManager.getService(ICoreDataService::class.java)
            .apkAttribution
        ALogger.i(TAG, "getApkAttribution return: $apkAttribution")
        return apkAttribution
    }

    override fun getHumeSDKVersion(): String {
        return HumeSdk.getVersion()
    }

    override fun getHumeChannel(): String {
        val humeChannel = ServiceManager.getService(ICoreDataService::class.java).humeChannel
        ALogger.i(TAG, "getHumeChannel return: $humeChannel")
        return humeChannel
    }

    override fun getApkAttributionEx(): String {
        val apkAttributionEx = ServiceManager.getService(ICoreDataService::class.java)
            .apkAttributionEx
        ALogger.i(TAG, "getApkAttributionEx: return: $apkAttributionEx")
        return apkAttributionEx
    }

    override fun getOpenExtraInfo(): String {
        val openExtraInfo = ServiceManager.getService(ICoreDataService::class.java).openExtraInfo
        ALogger.i(TAG, "getOpenExtraInfo return: $openExtraInfo")
        return openExtraInfo
    }

    override fun isRunningCloud(): Boolean {
        val runningCloud = ServiceManager.getService(ICoreDataService::class.java).isRunningCloud
        ALogger.i(TAG, "isRunningCloud return: $runningCloud")
        return runningCloud
    }

    override fun handleOpenURL(url: String?): Boolean {
        return OpenUrlHandler.INSTANCE.handleOpenURL(url)
    }

    override fun registerInitInterceptor(interceptor: InitInterceptor) {
        // If no channel is available, the interceptor is silently dropped; the same applies to the
        // prioritized variant below.
        tryReLoadRealChannel("registerInitInterceptor")?.registerInitInterceptor(interceptor)
    }

    override fun registerInitInterceptorWithPriority(interceptor: InitInterceptor, priority: Int) {
        tryReLoadRealChannel("registerInitInterceptorWithPriority")?.registerInitInterceptorWithPriority(interceptor, priority)
    }

    /**
     * Every caller in this class uses the default shouldInit, so the init-state check is skipped
     * for them. A null lookup result is not cached, so each later call retries the ServiceManager
     * lookup until a channel is found.
     */
    private fun tryReLoadRealChannel(methodName: String, shouldInit: Boolean = false): IChannel? {
        if (shouldInit && !InitStateManager.INSTANCE.isInited()) {
            ALogger.e(TAG, "[osdk_init]Sdk has not init, please make sure init sdk successfully, now invoke $methodName, current state: ${InitStateManager.INSTANCE.getState().stateName}")
            return null
        }
        if (realChannel == null) {
            // The lock, together with the second null check, means concurrent first callers
            // perform the lookup only once.
            synchronized(this) {
                if (realChannel == null) {
                    realChannel = ServiceManager.getService(IChannel::class.java)
                    if (realChannel == null) {
                        ALogger.e(TAG, "[osdk_init]realChannel is still none, please check plugin state, now invoke $methodName")
                    }
                }
            }
        }
        return realChannel
    }
}
