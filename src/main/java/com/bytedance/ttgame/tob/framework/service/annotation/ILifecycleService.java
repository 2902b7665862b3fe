package com.bytedance.ttgame.tob.framework.service.annotation;

import android.content.Context;

/** A service that receives the lifecycle events ServiceManager dispatches ("application_create", …). */
public interface ILifecycleService extends IService {
    /**
     * event is one of the names ServiceManager dispatches, e.g. "application_create".
     */
    void onLifecycle(Context context, String event);
}
