package gbsdk.common.host;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/** Launch-time work once init is switched on: events cached before AppLog was ready are sent. */
public final class LaunchInitializer {

    private LaunchInitializer() {
    }

    /**
     * Only forwards to CommonCoreData, which decides what gets sent.
     */
    public static void init() {
        CommonCoreData.getInstance().onAppLogPrepared();
    }
}
