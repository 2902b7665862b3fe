/*
 * Fetches the device id from the IAppLogService registered in ServiceManager on every call,
 * without caching it here.
 */
package gbsdk.common.host;

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

/** Performance monitoring reports under the AppLog device id. */
public final class ApmInsightHelper {
    public static final ApmInsightHelper INSTANCE = new ApmInsightHelper();

    private ApmInsightHelper() {
    }

    public String getDid() {
        return ServiceManager.getService(IAppLogService.class).getDid();
    }
}
