package com.bytedance.ttgame.tob.common.host.delegate.api.delegate;

import com.bytedance.applog.ISessionObserver;

import org.json.JSONObject;

/** The host's way into the AppLog event SDK. */
public interface AppLogDelegate {
    void addSessionHook(ISessionObserver observer);

    /**
     * AppLogService passes this to AppLog as it is.
     */
    void onEventV3(String event, JSONObject params);
}
