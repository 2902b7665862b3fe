/*
 * Debug screen that shows the stack trace of the first cached crash and lets the user report it or
 * copy it to the clipboard. onCreate checks the app signature before anything else and ends the
 * process if the check fails. The layout and view ids are looked up by name through DynamicR at
 * runtime. View lookups are kept in viewCache through findCachedView.
 */
package com.bytedance.ttgame.tob.common.host.main.debug

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR

import gbsdk.common.host.CrashCacheStore
import gbsdk.common.host.DebugReportHelper

import np.AppSignatureVerifier

import org.json.JSONObject

class DebugModeActivity : Activity(), View.OnClickListener {

    /**
     * Maps runtime resource ids to views. Only findCachedView fills it, and clearViewCache empties
     * it.
     */
    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!AppSignatureVerifier.verify(this)){
            System.exit(0)
            finish()
            return
        }
        super.onCreate(savedInstanceState)
        // Ids are resolved by name at runtime, so they are plain ints and not compile-time
        // constants.
        setContentView(
            DynamicR.getResId(
                "gbsdk_debug_mode_crash_activity", "layout"
            )
        )
        // The !! throws at launch if the layout lacks this button.
        findCachedView<Button>(DynamicR.getResId("debug_mode_btn_report", "id"))!!.setOnClickListener(this)
        findCachedView<Button>(DynamicR.getResId("debug_mode_btn_copy_error", "id"))!!.setOnClickListener(this)
        showCrashTrace()
    }

    private fun showCrashTrace() {
        val errors = CrashCacheStore.instance.getCaches()
        // With no cached crash, the hint view keeps the text from the layout. Otherwise the hint
        // is left-aligned and replaced by the first entry's stack trace.
        if (errors.isNotEmpty()) {
            var crash = Log.getStackTraceString(errors[0].tr)
            findCachedView<TextView>(DynamicR.getResId("no_record_hint", "id"))!!.gravity = Gravity.LEFT
            findCachedView<TextView>(DynamicR.getResId("no_record_hint", "id"))!!.text = crash
        }
    }


    override fun onClick(v: View?) {
        // The branch values are calls to getResId, not constants, so they are resolved on each
        // click and compared in order.
        when (v?.id) {
            DynamicR.getResId("debug_mode_btn_report", "id") -> {
                val errors = CrashCacheStore.instance.getCaches()
                if (errors.isNotEmpty()) {
                    val json = JSONObject().apply {
                        put("sdk_version", CommonCoreData.getInstance().getHostVersion().first)
                        // The report uses errors[0], the same entry that showCrashTrace displays.
                        put("crash", Log.getStackTraceString(errors[0].tr))
                        put("timestamp", errors[0].time)
                        put("pkg_name", packageName)
                        put("app_name", DebugReportHelper.instance.getAppName(this@DebugModeActivity))
                        put("app_id", CommonCoreData.getInstance().getConfig().appId)
                    }

                    DebugReportHelper.instance.report(
                        "https://gameservice.example/cloud_utools/invoke/reportCrash",
                        json.toString(),
                        this@DebugModeActivity
                    )
                } else {
                    Toast.makeText(
                        this@DebugModeActivity,
                        "崩溃栈为空",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            DynamicR.getResId("debug_mode_btn_copy_error", "id") -> {
                var clipboardManager : ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                var clip : ClipData = ClipData.newPlainText(
                        "crash_error",
                        findCachedView<TextView>(DynamicR.getResId("no_record_hint", "id"))!!.text
                         )
                clipboardManager.setPrimaryClip(clip)
                Toast.makeText(this@DebugModeActivity,
                            "已复制到剪切板",
                            Toast.LENGTH_SHORT).show()
                     }
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks up a view by id and caches it once found
    fun <T : View> findCachedView(id: Int): T? {
        // The as? T cast is unchecked because of type erasure, so a cached view is not checked
        // against the requested type. Misses are not stored, so an id that is absent runs
        // findViewById on every call.
        @Suppress("UNCHECKED_CAST")
        return viewCache[id] as? T ?: run {
            val view = findViewById<T>(id)
            if (view != null) {
                viewCache[id] = view
                view
            } else {
                null
            }
        }
    }
}
