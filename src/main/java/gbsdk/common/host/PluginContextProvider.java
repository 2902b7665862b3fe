package gbsdk.common.host;

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

/** The plugin context is the same BaseChannel that serves GBCommonApi. */
public class PluginContextProvider {
    public IPluginContext getPluginContext() {
        // A null service comes back as null; a service of another type makes the cast throw
        // ClassCastException.
        return (IPluginContext) ServiceManager.getService(GBCommonApi.class);
    }
}
