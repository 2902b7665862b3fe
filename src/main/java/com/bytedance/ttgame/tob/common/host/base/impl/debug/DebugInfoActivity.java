/*
 * Shows a debug screen of key/value diagnostics. onCreate inflates a layout found by name through
 * DynamicR, then fills debugInfoList through loadDebugInfo, and only then hands that list to a
 * DebugInfoAdapter in a vertical RecyclerView. loadDebugInfo writes each value into the shared
 * CommonCoreData debug-info map and then copies the whole map into the list, so entries added
 * elsewhere also appear. The app version text comes from the package manager.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.debug;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.framework.util.HashUtil;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import gbsdk.android.support.v7.widget.LinearLayoutManager;
import gbsdk.android.support.v7.widget.RecyclerView;
import gbsdk.common.host.DebugInfoItem;
import gbsdk.common.host.ApmInsightHelper;
import gbsdk.common.host.DebugSwitch;
import gbsdk.common.host.DebugInfoAdapter;

import java.util.ArrayList;
import java.util.Map;

import np.AppSignatureVerifier;

public class DebugInfoActivity extends Activity {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 最终debug信息列表
     */
    private ArrayList<DebugInfoItem> debugInfoList = new ArrayList<>();

    /**
     * Dev debug info 界面
     */
    private RecyclerView recyclerView;

    /**
     * Built once in onCreate over debugInfoList and never notified of changes afterwards, so the
     * list has to be complete before this is created.
     */
    private DebugInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When verifySignature returns false, System.exit(0) ends the process before any setup
        // runs.
        if (!AppSignatureVerifier.verifySignature(this)){
            System.exit(0);
            finish();
            return;
        }
        // A non-null result from PatchProxy.proxy means the redirect handled onCreate, so the rest
        // of the body is skipped.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, "15e229c7ab281df9ddbcb1d381b7d740") != null) {
            return;
        }
        super.onCreate(savedInstanceState);
        // finish() only schedules the close; execution still continues into the layout setup
        // below.
        if (!DebugSwitch.getInstance().debugEnabled) {
            finish();
        }

        // The layout and view ids are looked up by name at runtime through DynamicR.
        setContentView(DynamicR.getResId("gbsdk_activity_debug_info", "layout"));

        recyclerView = (RecyclerView) findViewById(DynamicR.getResId("rv_debug_info", "id"));
        loadDebugInfo();
        adapter = new DebugInfoAdapter(debugInfoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载Debug info 内容
     */
    private void loadDebugInfo() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c901a9611c4ccbe3a3f5d8b1b51b9639") != null) {
            return;
        }
        try {
            IAppLogService appLogService = ServiceManager.getService(IAppLogService.class);

            // If any step here throws (for example when appLogService is null), the catch below
            // leaves debugInfoList empty, while parameters already added stay in the shared map.
            CommonCoreData.getInstance().addDebugInfoParam("app_id", CommonCoreData.getInstance().getConfig().appId);
            CommonCoreData.getInstance().addDebugInfoParam("bddid",appLogService.getDid());
            // The device id is reported both raw and as its HashUtil.longHashCode value, which
            // string concatenation turns into text.
            CommonCoreData.getInstance().addDebugInfoParam("hash_bddid","" + HashUtil.longHashCode(appLogService.getDid()));
            CommonCoreData.getInstance().addDebugInfoParam("apk_version",getAppVersion());
            CommonCoreData.getInstance().addDebugInfoParam("sdk_version", CommonCoreData.getInstance().getHostVersion().first);
            CommonCoreData.getInstance().addDebugInfoParam("plugin_version", CommonCoreData.getInstance().getAllPluginVersion().toString());
            CommonCoreData.getInstance().addDebugInfoParam("channel", "bsdk");
            CommonCoreData.getInstance().addDebugInfoParam("hostabi", Build.CPU_ABI);
            CommonCoreData.getInstance().addDebugInfoParam("apminsight_did", ApmInsightHelper.INSTANCE.getDid());
            CommonCoreData.getInstance().addDebugInfoParam("install_random_id", CommonCoreData.getInstance().getInstallRandomId() + "");

            // Copies every entry of the shared map, not only the ten added above, in the map's own
            // iteration order.
            for (Map.Entry<String, String> entry : CommonCoreData.getInstance().getDebugInfoParams().entrySet()) {
                debugInfoList.add(new DebugInfoItem(entry.getKey(),entry.getValue()));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 获取应用版本号
     */
    private String getAppVersion() {
        // When PatchProxy supplies a result, that value is returned as the version instead.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "302ce97481b22a6653ea5c4b3c652685");
        if (result != null) {
            return (String) result.result;
        }
        try {
            PackageInfo packageInfo =
                    getPackageManager().getPackageInfo(getPackageName(), 0);
            // The format is versionName_versionCode, so name 1.2.0 with code 120 gives 1.2.0_120.
            return packageInfo.versionName + "_" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails, and the empty string then becomes the
        // apk_version entry.
        return "";
    }
}
