package gbsdk.common.host;

import android.app.Activity;

import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/** Host hooks around prepare and init. */
public final class HostInitHelper {
    public static final HostInitHelper INSTANCE = new HostInitHelper();

    private HostInitHelper() {
    }

    /** After the SDK config is read: the debug screens follow its debug_mode. */
    public void preInit() {
        CommonConfig config = CommonCoreData.getInstance().getConfig();
        // A missing config leaves the debug screens off.
        DebugSwitch.getInstance().debugEnabled = config != null && config.debugMode;
    }

    /** The activity the game inits with is its game activity unless it set one. */
    public void init(Activity activity) {
        // A game activity set earlier wins. Only an init that finds none fills it in.
        if (CommonCoreData.getInstance().getGameActivity() == null) {
            CommonCoreData.getInstance().setGameActivity(activity);
        }
    }
}
