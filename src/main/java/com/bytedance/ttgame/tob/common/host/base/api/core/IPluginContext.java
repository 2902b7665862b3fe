package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.util.Pair;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/** What the host offers its channel plugin. */
public interface IPluginContext extends IService {
    Pair<String, Integer> getChannelVersion();

    NetUtils getNetUtils();

    /**
     * Adds a step to the channel plugin's init; the other form also takes a priority.
     */
    void registerInitInterceptor(InitInterceptor interceptor);

    void registerInitInterceptorWithPriority(InitInterceptor interceptor, int priority);

    /** The channel plugin's network helpers. */
    interface NetUtils {
    }
}
