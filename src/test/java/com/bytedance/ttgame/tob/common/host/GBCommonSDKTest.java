/*
 * Checks the start-up order of GBCommonSDK under Robolectric. init called before onCreate fails at
 * once with code -2. After onCreate, init with a config naming a package channel succeeds but
 * asynchronously, so the test polls until the callback has fired a second time. It then checks the
 * state left behind: the init flag, the init switch data, InitStateManager reaching INITED, the
 * channel name in lower case, the cloud and attribution values, and the events recorded in AppLog.
 */
package com.bytedance.ttgame.tob.common.host;

import android.app.Activity;
import android.app.Application;

import com.bytedance.applog.AppLog;
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

import gbsdk.common.host.InitStateManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.until;

@RunWith(RobolectricTestRunner.class)
public class GBCommonSDKTest {

    /** Init is refused before onCreate; onCreate prepares (switches from the server, events); init then succeeds. */
    @Test
    public void initBeforeOnCreateIsRefusedThenPrepareAndInitSucceed() throws Exception {
        // Started before onCreate, so that the preparation step has a server to answer it.
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // Appends one string per outcome, so results keeps outcomes in call order and a failure
        // keeps its code, e.g. "failed -2".
        InitCallback callback = new InitCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed(int code, String message) {
                results.add("failed " + code);
            }
        };

        GBCommonSDK.init(activity, callback);
        assertEquals("failed -2", results.get(0));

        GBCommonSDK.onCreate(app);
        InitConfig config = new InitConfig.Builder().packageChannel(InitConfig.PackageChannel.TAPTAP).build();
        GBCommonSDK.init(activity, callback, config);
        // init does not finish on the calling path; until waits for the second entry rather than
        // asserting straight away.
        until(() -> results.size() == 2);

        assertEquals("success", results.get(1));
        assertTrue(GBCommonSDK.isInited());
        assertTrue(CommonCoreData.getInstance().getInitSwitchData().enableOsdkInit());
        assertEquals(InitStateManager.State.INITED, InitStateManager.INSTANCE.getState());
        assertEquals("taptap", GBCommonSDK.getPackageChannel());
        assertFalse(GBCommonSDK.isRunningCloud());
        assertEquals("", GBCommonSDK.getApkAttribution());
        assertTrue(hasEvent("osdk_game_launch", null));
        assertTrue(hasEvent("osdk_monitor_prepare_cost", "step_prepare_completed"));
        assertTrue(hasEvent("osdk_game_initialize", null));
        assertTrue(hasEvent("osdk_cg_parse_channel", null));
    }

    /**
     * Scans every recorded AppLog event for the name; a null step accepts any event of that name,
     * otherwise the "step" param must equal it, and optString yields "" for a missing key, so an
     * event without a step never matches a non-null step.
     */
    private static boolean hasEvent(String name, String step) {
        for (AppLog.Event event : AppLog.getEvents()) {
            if (event.name.equals(name) && (step == null || step.equals(event.params.optString("step")))) {
                return true;
            }
        }
        return false;
    }
}
