package com.bytedance.ttgame.tob.common.host.base.impl.applog;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ISessionObserver;
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;

import org.json.JSONObject;

/**
 * The AppLog event SDK behind both IAppLogService and the host's AppLogDelegate (HostService hands
 * out this same object), so both read one device id.
 */
public class AppLogService implements IAppLogService, AppLogDelegate {
    @Override
    public String getDid() {
        // These are static AppLog calls, so every instance shares one AppLog state.
        return AppLog.getDid();
    }

    @Override
    public void flush() {
        AppLog.flush();
    }

    @Override
    public void addSessionHook(ISessionObserver observer) {
        AppLog.addSessionHook(observer);
    }

    @Override
    public void onEventV3(String event, JSONObject params) {
        // Events sent here or through the delegate land in the same AppLog stream.
        AppLog.onEventV3(event, params);
    }
}
