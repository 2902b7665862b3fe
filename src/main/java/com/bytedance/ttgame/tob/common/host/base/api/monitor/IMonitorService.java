package com.bytedance.ttgame.tob.common.host.base.api.monitor;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

/** Monitor events of the SDK itself (registered through IMonitorService__ServiceConfig). */
public interface IMonitorService extends IService {
    /**
     * serviceName carries the event name, as GBSDKMonitor passes it.
     */
    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject logExtra);

    void ensureNotReachHere(String tag, String message, Throwable throwable);
}
