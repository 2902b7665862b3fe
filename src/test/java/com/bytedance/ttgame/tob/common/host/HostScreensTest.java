/*
 * Opens each host debug and support screen with Robolectric and checks what it shows, what it
 * copies to the clipboard, what reporting answers and when it finishes itself. Before each test,
 * setUp initialises CommonCoreData with the application and runs HostInitHelper's preInit. The
 * helpers find views by resource name, read their text, read the clipboard's first item, click and
 * then idle, and report, which also waits for a toast. Several tests change process-wide
 * singletons (CrashCacheStore, DebugSwitch, PluginUpdateManager's state data) and check how a
 * screen reacts.
 */
package com.bytedance.ttgame.tob.common.host;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.base.impl.debug.DebugInfoActivity;
import com.bytedance.ttgame.tob.common.host.framework.permission.PermissionActivity;
import com.bytedance.ttgame.tob.common.host.framework.permission.PermissionController;
import com.bytedance.ttgame.tob.common.host.main.debug.DebugModeActivity;
import com.bytedance.ttgame.tob.common.host.main.debug.InterceptorActivity;
import com.bytedance.ttgame.tob.common.host.main.plugin.PluginUpdateStateActivity;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.packer.common.StubActivity;

import gbsdk.android.support.v7.widget.RecyclerView;
import gbsdk.common.host.CrashCacheStore;
import gbsdk.common.host.DebugSwitch;
import gbsdk.common.host.HostInitHelper;
import gbsdk.common.host.PluginUpdateManager;
import gbsdk.common.host.PluginUpdateState;

import java.time.Duration;

import standin.backend.StandInServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.idle;
import static testsupport.TestSupport.until;

/** Each screen begins behind the signature check, which only this test's shadow lets pass. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAppSignatureVerifier.class)
public class HostScreensTest {
    /**
     * Robolectric's application, used to start intents, to reach the clipboard service and to run
     * the permission controller.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CommonCoreData.getInstance().init(app);
        HostInitHelper.INSTANCE.preInit();
    }

    private static View find(Activity activity, String id) {
        // Ids are given by name and resolved against the activity's package; getIdentifier returns
        // 0 for an unknown name rather than throwing here.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    private String clipboard() {
        // Reads the text of the first item of the primary clip, so something must have been copied
        // first.
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Presses report and waits (bounded) for the toast that tells how the stand-in server answered. */
    private static String report(Activity activity, String id) throws Exception {
        StandInServer.start();
        // Resetting first means that waiting for a non-null toast sees only the toast raised by
        // this click.
        ShadowToast.reset();
        click(activity, id);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity activity, String id) {
        find(activity, id).performClick();
        idle();
    }

    @Test
    public void debugInfoListsTheRowsWhenDebugIsOn() {
        // With the debug switch as setUp leaves it, the screen stays open and lists rows for the
        // app id, the device id from IAppLogService and the SDK version.
        DebugInfoActivity activity = Robolectric.buildActivity(DebugInfoActivity.class).setup().get();
        RecyclerView list = (RecyclerView) find(activity, "rv_debug_info");
        ListAdapter rows = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            texts.add(((TextView) rows.getView(i, null, list)).getText().toString());
        }
        assertFalse(activity.isFinishing());
        assertTrue(texts.contains("app_id: 100001"));
        assertTrue(texts.contains("bddid: " + ServiceManager.getService(IAppLogService.class).getDid()));
        assertTrue(texts.contains("sdk_version: 2.4.4.0"));

        // debugEnabled is a field on a shared singleton; once it is off, a newly built screen
        // finishes itself at once.
        DebugSwitch.getInstance().debugEnabled = false;
        assertTrue(Robolectric.buildActivity(DebugInfoActivity.class).setup().get().isFinishing());
    }

    @Test
    public void debugModeShowsCopiesAndReportsTheFirstCrash() throws Exception {
        DebugModeActivity empty = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
        // With no crash cached, report answers "崩溃栈为空" right away without going through the report
        // helper.
        click(empty, "debug_mode_btn_report");
        assertEquals("崩溃栈为空", ShadowToast.getTextOfLatestToast());

        // A newly built screen then shows the cached exception's toString at the start of
        // no_record_hint; copy puts exactly that text on the clipboard, and report answers "上报成功".
        CrashCacheStore.instance.add(new IllegalStateException("boom"));
        DebugModeActivity activity = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
        assertTrue(text(activity, "no_record_hint").startsWith("java.lang.IllegalStateException: boom"));
        click(activity, "debug_mode_btn_copy_error");
        assertEquals(text(activity, "no_record_hint"), clipboard());
        assertEquals("上报成功", report(activity, "debug_mode_btn_report"));
    }

    @Test
    public void interceptorShowsCopiesAndReportsTheApiError() throws Exception {
        // The extras are the status code, error code, path, log id and message that the screen
        // displays.
        Intent intent = new Intent(app, InterceptorActivity.class).putExtra("status_code", 500).putExtra("code", 7)
                .putExtra("path", "/gsdk/login").putExtra("logid", "L1").putExtra("msg", "bad");
        InterceptorActivity activity = Robolectric.buildActivity(InterceptorActivity.class, intent).setup().get();
        assertEquals("状态码: 500", text(activity, "debug_mode_status_code"));
        assertEquals("错误码: 7", text(activity, "debug_mode_error_code"));
        click(activity, "debug_mode_btn_copy_error");
        // The copied text is "接口名称: " plus the path, a newline, the log id alone, a newline, and
        // "报错信息: " plus the message; the status and error codes are shown on screen but not
        // copied.
        assertEquals("接口名称: /gsdk/login\nL1\n报错信息: bad", clipboard());
        assertEquals("上报成功", report(activity, "debug_mode_btn_report_error"));
    }

    @Test
    public void permissionScreenRequestsAndHandsBackTheResult() {
        List<String> results = new ArrayList<>();
        // requestPermissions returns a request code and starts PermissionActivity through the app;
        // the callback records each result as "permission=grant".
        int code = PermissionController.requestPermissions(app, new ArrayList<>(Arrays.asList("android.permission.CAMERA")),
                false, (permissions, grants) -> results.add(permissions[0] + "=" + grants[0]));
        Intent started = shadowOf(app).getNextStartedActivity();
        // Building the activity from the intent the controller started gives it the same extras as
        // the real request.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        // The activity asks for permissions with the code that the controller returned, which ties
        // its result back to this request.
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onBackPressed();
        // Back is ignored while the request is pending, so the screen is not finishing.
        assertFalse(activity.isFinishing());
        // Grant 0 is PackageManager.PERMISSION_GRANTED; the result reaches the callback as
        // "android.permission.CAMERA=0" and the screen finishes.
        activity.onRequestPermissionsResult(code, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals(Arrays.asList("android.permission.CAMERA=0"), results);
        assertTrue(activity.isFinishing());

        // Started without the controller's intent, the activity finishes at once.
        assertTrue(Robolectric.buildActivity(PermissionActivity.class).setup().get().isFinishing());
    }

    /** States 3 (progress), 2 (restart offered; never pressed here: it ends the process) and 4 (done). */
    @Test
    public void pluginUpdateFollowsTheUpdateStates() {
        PluginUpdateStateActivity activity = Robolectric.buildActivity(PluginUpdateStateActivity.class).setup().get();
        assertEquals("游戏组件更新", text(activity, "tv_update_title"));
        // The second constructor argument is the progress: state 3 with 40 sets the bar to 40.
        PluginUpdateManager.INSTANCE.getUpdateStateData().setValue(new PluginUpdateState(3, 40, null));
        assertEquals(40, ((ProgressBar) find(activity, "pb_update_progress")).getProgress());

        // State 2 puts the message in tv_update_info, shows a visible "重启游戏" action and sets
        // canExit.
        PluginUpdateManager.INSTANCE.getUpdateStateData().setValue(new PluginUpdateState(2, 0, "更新失败"));
        assertEquals("更新失败", text(activity, "tv_update_info"));
        assertEquals(View.VISIBLE, find(activity, "tv_update_action").getVisibility());
        assertEquals("重启游戏", text(activity, "tv_update_action"));
        assertTrue(activity.canExit);

        PluginUpdateManager.INSTANCE.getUpdateStateData().setValue(new PluginUpdateState(4, 100, null));
        // State 4 does not close the screen at once; idling the main looper for 600 ms lets the
        // delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    /** The proxies find no plugin installed in the Zeus stand-in and close. */
    @Test
    public void stubProxiesCloseWithoutTheirPlugin() {
        // Each stub reports its plugin package as "gbsdk.plugin." plus its module name (common,
        // debug, datalink) and has finished by the end of setup.
        StubActivity.Activity common = Robolectric.buildActivity(StubActivity.Activity.class).setup().get();
        assertEquals("gbsdk.plugin.common", common.getPluginPkgName());
        assertTrue(common.isFinishing());
        com.bytedance.ttgame.tob.packer.debug.StubActivity.AppCompat_Portrait debug =
                Robolectric.buildActivity(com.bytedance.ttgame.tob.packer.debug.StubActivity.AppCompat_Portrait.class).setup().get();
        assertEquals("gbsdk.plugin.debug", debug.getPluginPkgName());
        assertTrue(debug.isFinishing());
        com.bytedance.ttgame.tob.packer.datalink.StubActivity.Activity_T datalink =
                Robolectric.buildActivity(com.bytedance.ttgame.tob.packer.datalink.StubActivity.Activity_T.class).setup().get();
        assertEquals("gbsdk.plugin.datalink", datalink.getPluginPkgName());
        assertTrue(datalink.isFinishing());
    }
}
