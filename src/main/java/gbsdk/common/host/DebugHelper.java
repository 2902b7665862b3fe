/*
 * Reports the debug_mode flag. It prefers the config already loaded into CommonCoreData and parses
 * the SDK config file only when none is loaded yet, so it also works before prepare has run.
 */
package gbsdk.common.host;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ConfigJsonParser;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/** Debug mode: debug_mode of the SDK config. */
public final class DebugHelper {
    public static final DebugHelper INSTANCE = new DebugHelper();

    private DebugHelper() {
    }

    public boolean isDebugEnabled(Context context) {
        CommonConfig config = CommonCoreData.getInstance().getConfig();
        if (config == null) {
            config = ConfigJsonParser.parse(context, CommonConfig.class);
        }
        return config.debugMode;
    }
}
