package gbsdk.common.host;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;

/** Native-library patches applied by the hotfix SDK, recorded per library name ("" for none). */
public final class HotfixSoManager {
    private static final HotfixSoManager INSTANCE = new HotfixSoManager();

    private HotfixSoManager() {
    }

    public static HotfixSoManager getInstance() {
        return INSTANCE;
    }

    public String getSoPatchInfo(String name) {
        // Needs a FrameworkInit context. A null name becomes the key "null", and an unknown name
        // gives "".
        return FrameworkInit.INSTANCE.getContext()
                .getSharedPreferences("sp_hotfix_so", Context.MODE_PRIVATE).getString(String.valueOf(name), "");
    }
}
