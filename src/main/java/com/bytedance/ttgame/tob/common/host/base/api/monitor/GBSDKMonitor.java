package com.bytedance.ttgame.tob.common.host.base.api.monitor;

import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reports the SDK's init monitor events through IMonitorService: the step goes in the category, the
 * cost (ms) in the metric and the extra fields in the log extra.
 */
public final class GBSDKMonitor {

    private GBSDKMonitor() {
    }

    public static void monitorInitEvent(String event, Map<String, ?> extra) {
        // Without a step or cost, category and metric go out as empty objects.
        monitor(event, null, null, extra);
    }

    public static void monitorInitEvent(String event, Map<String, ?> extra, long costMs, String step) {
        monitor(event, step, costMs, extra);
    }

    private static void monitor(String event, String step, Long costMs, Map<String, ?> extra) {
        IMonitorService monitor = ServiceManager.getService(IMonitorService.class);
        // With no monitor service registered, the event is dropped silently.
        if (monitor == null) {
            return;
        }
        try {
            JSONObject category = new JSONObject();
            category.putOpt("step", step);
            JSONObject metric = new JSONObject();
            // costMs is boxed so that the one-argument form can leave cost out.
            metric.putOpt("cost", costMs);
            JSONObject logExtra = new JSONObject();
            if (extra != null) {
                for (Map.Entry<String, ?> entry : extra.entrySet()) {
                    // putOpt skips null keys and values. A NaN or infinite number throws, which
                    // drops the whole event.
                    logExtra.putOpt(entry.getKey(), entry.getValue());
                }
            }
            monitor.monitorEvent(event, category, metric, logExtra);
        } catch (Exception ignored) {
            // a monitor event that can't be built is dropped
        }
    }
}
