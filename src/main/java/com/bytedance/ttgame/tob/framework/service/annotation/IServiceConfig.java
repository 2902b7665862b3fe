package com.bytedance.ttgame.tob.framework.service.annotation;

/**
 * Registry entry of one service: its API and implementation names and a factory. ServiceManager
 * finds the entry of interface a.B as the class a.B__ServiceConfig.
 */
public interface IServiceConfig<T> {
    T newInstance();

    String getApiName();

    String getImplName();

    /**
     * Whether this service takes part in lifecycle dispatch.
     */
    boolean isLifecycle();
}
