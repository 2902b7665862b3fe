/*
 * Sends monitoring data to CommonCoreData.sendLog. monitorEvent merges category, metric and
 * logExtra into one flat JSONObject and sends it under the service name. ensureNotReachHere packs
 * tag, message and stack trace under a fixed event name. Each method first calls PatchProxy.proxy
 * and returns at once if that call gives a non-null result. The public methods log their arguments
 * only in debug mode and run their work inside runCatching.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.apm.monitor

import android.util.Log

import com.bytedance.ttgame.tob.common.host.base.api.monitor.IMonitorService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

import gbsdk.common.host.DebugHelper

import org.json.JSONObject

class MonitorService: IMonitorService {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        private const val TAG = "MonitorService"
        private const val EVENT_NAME_OSDK_MONITOR_CUSTOM_ERROR = "osdk_monitor_custom_error"
        private const val KEY_TAG = "tag"
        private const val KEY_MESSAGE = "message"
        private const val KEY_ERROR_STACK = "error_stack"
    }

    override fun monitorEvent(serviceName: String?, category: JSONObject?, metric: JSONObject?, logExtra: JSONObject?) {
        if (PatchProxy.proxy(arrayOf(serviceName, category, metric, logExtra), this, changeQuickRedirect, false, "93a0fc129eaf69e0647859b91095e7bd") != null) {
            return
        }
        // Any exception thrown in this block, including one from sendLog, is caught and dropped,
        // so the caller never sees it.
        runCatching {
            // Debug output only when the app context is available and debugging is enabled
            if (CommonCoreData.getInstance().appContext != null && DebugHelper.INSTANCE.isDebugEnabled(CommonCoreData.getInstance().appContext)) {
                ALogger.d(TAG, "serviceName: $serviceName, category: $category, metric: $metric, logExtra: $logExtra")
            }

            // A null or blank name stops here, after the debug log, so nothing is sent.
            if (serviceName.isNullOrBlank()) {
                return@runCatching
            }
            val jsonObject = JSONObject()
            // The order matters because putOpt overwrites: if category has "a":1 and logExtra has
            // "a":2, the sent object holds "a":2.
            copyJSONObject(category, jsonObject)
            copyJSONObject(metric, jsonObject)
            copyJSONObject(logExtra, jsonObject)

            CommonCoreData.getInstance().sendLog(serviceName, jsonObject)
        }
    }

    override fun ensureNotReachHere(tag: String?, msg: String?, throwable: Throwable?) {
        if (PatchProxy.proxy(arrayOf(tag, msg, throwable), this, changeQuickRedirect, false, "b29f042bcbd66b891a20b346b789ec38") != null) {
            return
        }
        runCatching {
            if (CommonCoreData.getInstance().appContext != null && DebugHelper.INSTANCE.isDebugEnabled(CommonCoreData.getInstance().appContext)) {
                ALogger.d(TAG, "tag: $tag, msg: $msg, throwable: ${Log.getStackTraceString(throwable)}")
            }
            // putOpt skips null values, so a null tag or msg leaves its key out of the payload.
            val logExtra = JSONObject().apply {
                putOpt(KEY_TAG, tag)
                putOpt(KEY_MESSAGE, msg)
                putOpt(KEY_ERROR_STACK, Log.getStackTraceString(throwable))
            }
            CommonCoreData.getInstance().sendLog(EVENT_NAME_OSDK_MONITOR_CUSTOM_ERROR, logExtra)
        }
    }

    private fun copyJSONObject(from: JSONObject?, to: JSONObject) {
        if (PatchProxy.proxy(arrayOf(from, to), this, changeQuickRedirect, false, "4d22d583992fab848c6102a4775efcb0") != null) {
            return
        }
        // A null source leaves the target unchanged, so any of the three objects may be null.
        if (from == null) {
            return
        }
        from.keys().forEach {
            // Null keys are skipped, and values are copied one level deep only.
            it?.let {
                to.putOpt(it, from.opt(it))
            }
        }
    }
}
