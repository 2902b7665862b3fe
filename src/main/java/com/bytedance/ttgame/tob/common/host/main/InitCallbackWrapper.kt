/*
 * Wraps an init callback so that the caller's callback goes into one static set, and the init code
 * is handed the wrapper instead. When init ends, onSuccess or onFailed passes the result to every
 * callback in that set and then clears the set. After that, both paths report the time elapsed
 * since `start`: they send a monitor event, a "game_initialize" log and a "cg_parse_channel" log,
 * and each log is followed by an app-log flush on the disk executor. onSuccessLight only passes on
 * the result and clears the set, with no reporting. Because the set is shared by all instances,
 * any wrapper's result reaches callbacks registered through any other wrapper.
 */
package com.bytedance.ttgame.tob.common.host.main

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.monitor.GBSDKMonitor
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import gbsdk.common.host.SdkStateTracker

import java.util.concurrent.CopyOnWriteArraySet

import org.json.JSONObject

/**
 * 对传入的InitCallback做包装，主要包括以下集中处理
 * 1. InitCallback 保证所有回调被调用保证
 */
class InitCallbackWrapper(
    val start: Long,
) : InitCallback {

    companion object {
        private const val TAG = "InitCallbackWrapper"

        /**
         * Static and shared across instances. CopyOnWriteArraySet keeps the same callback instance
         * only once, and its forEach works on a snapshot, so clearing the set afterwards doesn't
         * disturb a loop that is still running.
         */
        @JvmField
        val globalCallbackSet = CopyOnWriteArraySet<InitCallback>()

        fun clearCallbacks() {
            globalCallbackSet.clear()
        }

        /**
         * An existing wrapper is returned as is, which keeps its own `start`, ignores this `start`
         * and avoids nesting. A null callback gets a new wrapper and registers nothing. Any other
         * callback is added to the shared set, and a new wrapper is returned.
         */
        fun wrapCallback(callback: InitCallback?, start: Long): InitCallback {
            return if (callback is InitCallbackWrapper) {
                callback
            } else if (callback == null) {
                InitCallbackWrapper(start)
            } else {
                globalCallbackSet.add(callback)
                InitCallbackWrapper(start)
            }
        }
    }

    fun onSuccessLight() {
        globalCallbackSet.forEach {
            ALogger.i(TAG, "[osdk_init]InitCallbackWrapper.onSuccessLight inner=> $it")
            it?.onSuccess()
        }
        ALogger.i(TAG, "[osdk_init]InitCallbackWrapper.onSuccessLight callbackSet.size=${globalCallbackSet.size}")
        // Clearing after the fan-out means a later onSuccess or onFailed finds an empty set and
        // calls no callback a second time.
        clearCallbacks()
    }

    override fun onSuccess() {
        globalCallbackSet.forEach {
            ALogger.i(TAG, "[osdk_init]InitCallbackWrapper.onSuccess inner=> $it")
            it?.onSuccess()
        }
        ALogger.i(TAG, "[osdk_init]InitCallbackWrapper.onSuccess callbackSet.size=${globalCallbackSet.size}")
        clearCallbacks()

        // The monitor cost is a Long in milliseconds. The value "1" in result_type marks success,
        // and onFailed sends "0".
        GBSDKMonitor.monitorInitEvent(
            "osdk_monitor_init_cost",
            mapOf(
                "result_type" to "1"
            ),
            (System.currentTimeMillis() - start),
            "step_init_result"
        )

        // The cost is cut down to an Int here. Error code 0 with an empty message stands for
        // success in the log.
        sendInitEvent(true, 0, "", (System.currentTimeMillis() - start).toInt())
        sendCloudGameParseChannel()
    }

    override fun onFailed(errorCode: Int, errorMessage: String?) {
        // The state is set before the callbacks run, so they already see INIT_FAIL.
        SdkStateTracker.instance.setState(SdkStateTracker.State.INIT_FAIL)
        globalCallbackSet.forEach {
            ALogger.i(TAG, "[osdk_init]InitCallbackWrapper.onFailed inner=> $it")
            it?.onFailed(errorCode, errorMessage)
        }
        ALogger.i(
            TAG,
            "[osdk_init]InitCallbackWrapper.onFailed callbackSet.size=${globalCallbackSet.size} $errorCode $errorMessage"
        )
        clearCallbacks()

        // errorMessage.toString() turns a null message into the text "null" for the monitor, while
        // the log below gets "" through the elvis operator.
        GBSDKMonitor.monitorInitEvent(
            "osdk_monitor_init_cost",
            mapOf(
                "result_type" to "0",
                "error_code" to errorCode,
                "error_message" to errorMessage.toString()
            ),
            (System.currentTimeMillis() - start),
            "step_init_result"
        )

        sendInitEvent(false, errorCode, errorMessage ?: "", (System.currentTimeMillis() - start).toInt())
        sendCloudGameParseChannel()
    }

    /**
     * 定义一个私有函数 sendInitEvent，用于发送初始化事件。
     *
     * @param success 表示初始化事件是否成功的标志，true 表示成功，false 表示失败。
     * @param errorCode 表示初始化事件发生错误时的错误代码。
     * @param errorMessage 表示初始化事件发生错误时的错误消息。
     * @param cost 表示初始化事件的耗时，单位为毫秒。
     * @return 无返回值。
     */
    private fun sendInitEvent(
        success: Boolean,
        errorCode: Int,
        errorMessage: String,
        cost: Int,
    ) {
        // Every Throwable from building or sending the logs is caught, so reporting errors don't
        // reach the init result path.
        try {
            JSONObject().apply {
                put("result", if (success) "success" else "fail")
                put("fail_status", errorCode)
                put("fail_msg", errorMessage)
                put("cost_time", cost)
            }.also {
                CommonCoreData.getInstance().sendLog("game_initialize", it)
            }

            // The flush runs on the disk IO executor rather than on the thread that delivered the
            // init result.
            AppExecutors.getInstance().diskIO().execute {
                ServiceManager.getService(IAppLogService::class.java).flush()
            }
        } catch (e: Throwable) {
        }
    }

    private fun sendCloudGameParseChannel() {
        try {
            //true: 运行在cg, false: 不是运行在cg
            val isRunningCloud: Boolean = ServiceManager.getService(ICoreDataService::class.java).isRunningCloud
            val channel = ServiceManager.getService(ICoreDataService::class.java).packageChannel
            val cloudTest = ServiceManager.getService(ICoreDataService::class.java).isCloudTest

            // fail_status 0是正常逻辑, 1是错误, 正常是true时,channel字段为cloud_game,是false, channel不为cloud_game
            // fail_status 2是异常
            // 只有两者不匹配时候才是失败
            var finalStatus = 0
            var finalMsg = "success"
            // Example: running in cloud with the channel "official" gives status 1. Not in cloud
            // with the channel "cloud_game" gives status 2. Any case where the two agree keeps
            // status 0 and "success".
            if (isRunningCloud && channel != "cloud_game") {
                finalStatus = 1
                finalMsg = "is running cloud but channel is $channel"
            } else if (!isRunningCloud && channel == "cloud_game") {
                finalStatus = 2
                finalMsg = "is not running cloud but channel is $channel"
            }

            JSONObject().apply {
                put("result", if (finalStatus == 0) "success" else "fail")
                put("fail_status", finalStatus)
                put("fail_msg", finalMsg)
                // The booleans are written as 1 or 0 rather than as JSON booleans.
                put("is_running_cloud", if (isRunningCloud) 1 else 0)
                put("channel", channel)
                put("is_cloud_test", if (cloudTest) 1 else 0)
            }.also {
                ServiceManager.getService(ICoreDataService::class.java)
                    .sendLog("cg_parse_channel", it)
            }

            AppExecutors.getInstance().diskIO().execute {
                ServiceManager.getService(IAppLogService::class.java).flush()
            }
        } catch (e: Throwable) {
        }
    }
}
