/*
 * Debug screen for one intercepted API error. It reads the status code, error code, path, logid
 * and message from the extras of the launching intent and shows them in labelled TextViews. The
 * report button builds a JSON payload from the text now in those views plus app and SDK details.
 * The copy button puts the path, logid and message on the clipboard. Like the crash screen, it
 * first checks the app signature and ends the process if the check fails, and it keeps view
 * lookups in viewCache.
 */
package com.bytedance.ttgame.tob.common.host.main.debug

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR

import gbsdk.common.host.DebugReportHelper

import np.AppSignatureVerifier

import org.json.JSONObject

class InterceptorActivity : Activity(), View.OnClickListener{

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
        // The layout and ids are resolved by name at runtime, and each !! below throws at launch
        // if the layout lacks that view.
        setContentView(
            DynamicR.getResId(
                "gbsdk_debug_mode_activity_interceptor", "layout"
            )
        )
        findCachedView<Button>(
            DynamicR.getResId(
                "debug_mode_btn_report_error",
                "id"
            )
        )!!.setOnClickListener(this)
        findCachedView<Button>(
            DynamicR.getResId(
                "debug_mode_btn_copy_error",
                "id"
            )
        )!!.setOnClickListener(this)
        showErrorInfo()
    }

    private fun showErrorInfo() {
        val sdkVersion = "SDK版本：" + CommonCoreData.getInstance().getHostVersion().first
        findCachedView<TextView>(
            DynamicR.getResId("debug_mode_sdk_version", "id")
        )!!.text = sdkVersion

        // A missing "status_code" extra falls back to -1, so the view shows the label followed by
        // -1. The "code" extra below works the same way.
        val statusCode = "状态码: " + intent.getIntExtra("status_code", -1)
        findCachedView<TextView>(
            DynamicR.getResId(
                "debug_mode_status_code",
                "id"
            )
        )!!.text = statusCode

        val errCode = "错误码: " + intent.getIntExtra("code", -1)
        findCachedView<TextView>(
            DynamicR.getResId(
                "debug_mode_error_code",
                "id"
            )
        )!!.text = errCode

        // getStringExtra returns null for a missing "path", and string concatenation then shows
        // the label followed by "null".
        val path = "接口名称: " + intent.getStringExtra("path")
        findCachedView<TextView>(
            DynamicR.getResId("debug_mode_error_path", "id")
        )!!.text = path

        // logid and msg are written only when their extras exist. Otherwise the views keep the
        // layout text, which report and copy then read. Unlike the other fields, the logid is
        // shown without a label.
        if (intent.hasExtra("logid")) {
            val logid = intent.getStringExtra("logid")
            findCachedView<TextView>(
                DynamicR.getResId(
                    "debug_mode_error_logid",
                    "id"
                )
            )!!.text = logid
        }

        if (intent.hasExtra("msg")) {
            val msg = "报错信息: " + intent.getStringExtra("msg")
            findCachedView<TextView>(
                DynamicR.getResId(
                    "debug_mode_error_msg",
                    "id"
                )
            )!!.text = msg
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            DynamicR.getResId(
                "debug_mode_btn_report_error",
                "id"
            ) -> {
                // Each value is read back from the TextViews, so fields such as status_code hold
                // the displayed text with its label prefix, for example the label plus 500, and
                // not a bare number.
                val errorJson = JSONObject().apply {
                    put(
                        "status_code",
                        findCachedView<TextView>(
                            DynamicR.getResId(
                                "debug_mode_status_code",
                                "id"
                            )
                        )!!.text
                    )
                    put(
                        "error_code",
                        findCachedView<TextView>(
                            DynamicR.getResId(
                                "debug_mode_error_code",
                                "id"
                            )
                        )!!.text
                    )
                    put(
                        "error_path",
                        findCachedView<TextView>(
                            DynamicR.getResId(
                                "debug_mode_error_path",
                                "id"
                            )
                        )!!.text
                    )
                    put(
                        "error_logid",
                        findCachedView<TextView>(
                            DynamicR.getResId(
                                "debug_mode_error_logid",
                                "id"
                            )
                        )!!.text
                    )
                    put(
                        "error_msg",
                        findCachedView<TextView>(
                            DynamicR.getResId(
                                "debug_mode_error_msg",
                                "id"
                            )
                        )!!.text
                    )
                    put("pkg_name", packageName)
                    put("app_name", DebugReportHelper.instance.getAppName(this@InterceptorActivity))
                    put("sdk_version", CommonCoreData.getInstance().getHostVersion().first)
                    put("app_id", CommonCoreData.getInstance().getConfig().appId)
                }

                // The payload goes to DebugReportHelper as a JSON string, together with this
                // activity.
                DebugReportHelper.instance.report(
                    "https://gameservice.example/cloud_utools/invoke/reportApiError", errorJson.toString(),
                    this@InterceptorActivity
                )

            }
            DynamicR.getResId(
                "debug_mode_btn_copy_error",
                "id"
            ) ->{
                // The copied text is three lines, in the order path, logid and message. The status
                // code and error code are left out.
                val errorInfo = findCachedView<TextView>(DynamicR.getResId("debug_mode_error_path", "id"))!!.text.toString() + "\n" +
                findCachedView<TextView>(DynamicR.getResId("debug_mode_error_logid", "id"))!!.text.toString() + "\n" +
                findCachedView<TextView>(DynamicR.getResId("debug_mode_error_msg", "id"))!!.text.toString()
                val clipboardManager : ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip : ClipData = ClipData.newPlainText("interceptor_error", errorInfo)
                clipboardManager.setPrimaryClip(clip)
                Toast.makeText(this@InterceptorActivity, "已复制到剪切板", Toast.LENGTH_SHORT).show()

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
