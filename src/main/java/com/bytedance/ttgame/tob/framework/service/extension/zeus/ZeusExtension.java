/*
 * Exposes service names and classes from loaded Zeus plugins to the host. getModules gathers the
 * asset file names under each loaded plugin's "gbsdk_services" directory into one deduplicated
 * array. loadClass asks each loaded plugin's class loader in turn for a named class. Both methods
 * read the same plugin map from ZeusPluginHelper, and both return null before Zeus is initialized
 * or when that map is null. A failure inside one plugin is logged, and the loop moves on to the
 * next plugin.
 */
package com.bytedance.ttgame.tob.framework.service.extension.zeus;

import android.content.Context;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.plugin.Plugin;

import gbsdk.common.host.ServiceExtension;
import gbsdk.common.host.ZeusPluginHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ZeusExtension implements ServiceExtension {
    private static final String TAG = "ZeusExtension";
    /**
     * Robust patch slot shared by both methods; when a matching patch is installed here,
     * PatchProxy returns its result and the original method body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String[] getModules(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect,
                false, "8441c8f8d128dde5848274fa29036e04");
        // A null result means no patch applies, so the original logic below runs.
        if(proxy != null){
            return (String[]) proxy.result;
        }
        if (!Zeus.hasInit()) {
            return null;
        }

        Map<String, Plugin> plugins = ZeusPluginHelper.getPlugins();
        if (plugins == null) {
            return null;
        }

        // The HashSet merges names that appear in more than one plugin: if one plugin lists x and
        // y and another lists y and z, the result holds x, y and z once each, in no fixed order.
        Set<String> services = new HashSet<>();
        Plugin plugin;
        String[] list;
        for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
            plugin = entry.getValue();
            // Plugins that are not loaded, or that have no resources, are skipped and contribute
            // no names.
            if (!plugin.isLoaded()) {
                continue;
            }

            if (null == plugin.mResources) {
                continue;
            }

            try {
                list = plugin.mResources.getAssets().list("gbsdk_services");
                services.addAll(Arrays.asList(list));

            } catch (Throwable throwable) {
                Log.w(TAG, "list gbsdk_services failed for plugin " + entry.getKey(), throwable);
            }
        }

        // Returns an empty array, not null, when the map exists but no loaded plugin yields any
        // names.
        return services.toArray(new String[services.size()]);
    }

    @Override
    public Class loadClass(String classDefName) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{classDefName}, this, changeQuickRedirect,
                false, "37cc0bcd3e054ed5d61c0031e4d161cf");
        if(proxy != null){
            return (Class) proxy.result;
        }
        if (!Zeus.hasInit()) {
            return null;
        }
        Map<String, Plugin> plugins = ZeusPluginHelper.getPlugins();
        if (plugins == null) {
            return null;
        }
        Plugin plugin;
        for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
            plugin = entry.getValue();
            try {
                if (!plugin.isLoaded()) {
                    continue;
                }

                if (null == plugin.mClassLoader) {
                    continue;
                }

                // The first loaded plugin whose loader finds the class wins. A lookup failure is
                // caught below, and the search continues with the next plugin.
                Class<?> loadedClass = plugin.mClassLoader.loadClass(classDefName);
                if (loadedClass != null) {
                    return loadedClass;
                }

            } catch (Throwable throwable) {
                Log.w(TAG, "load class for " + classDefName + " from plugin " + entry.getKey() + " failed", throwable);
            }
        }

        // Reached when no loaded plugin could supply the class.
        return null;

    }
}
