package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

import java.util.Collection;
import java.util.Map;

/** The registrations of one service module (class ModuleRegister__&lt;module&gt;). */
public interface IModuleRegister {
    /**
     * Keys are service interface classes, and each maps to the entry that builds its
     * implementation.
     */
    Map<Class, IServiceConfig<?>> registerServices();

    /**
     * The subset of classes that should also receive lifecycle events.
     */
    Collection<Class> getLifecycleServices();
}
