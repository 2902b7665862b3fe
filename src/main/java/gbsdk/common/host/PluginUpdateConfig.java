/*
 * This is a lazily built singleton for the update screen's title and text. Both strings are
 * resolved by name through DynamicR and read from the framework context once, in the constructor.
 * Later reads return the same strings.
 */
package gbsdk.common.host;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;

/** Title and text of the plugin-update screen (strings gbsdk_plugin_update_title / _content). */
public final class PluginUpdateConfig {
    /**
     * volatile makes the double-checked locking in getInstance sound: no thread can see a partly
     * constructed object.
     */
    private static volatile PluginUpdateConfig instance;

    public String title;
    public String content;

    private PluginUpdateConfig() {
        Context context = FrameworkInit.INSTANCE.getContext();
        title = context.getString(DynamicR.getResId("gbsdk_plugin_update_title", "string"));
        content = context.getString(DynamicR.getResId("gbsdk_plugin_update_content", "string"));
    }

    public static PluginUpdateConfig getInstance() {
        if (instance == null) {
            synchronized (PluginUpdateConfig.class) {
                // This second null check stops two threads that both passed the first check from
                // each building an instance.
                if (instance == null) {
                    instance = new PluginUpdateConfig();
                }
            }
        }
        return instance;
    }
}
