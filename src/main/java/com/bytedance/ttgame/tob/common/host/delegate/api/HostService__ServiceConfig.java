/*
 * Maps HostService to HostServiceImpl for ServiceManager: newInstance creates a new
 * HostServiceImpl each time, and both class names are spelled out as strings.
 */
package com.bytedance.ttgame.tob.common.host.delegate.api;

import com.bytedance.ttgame.tob.common.host.delegate.impl.HostServiceImpl;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

/** Registry entry binding HostService to HostServiceImpl, found by ServiceManager by name. */
public class HostService__ServiceConfig implements IServiceConfig<HostService> {
    @Override
    public HostService newInstance() {
        return new HostServiceImpl();
    }

    @Override
    public String getApiName() {
        // Because this is text rather than a class literal, moving or renaming HostService needs a
        // matching edit here.
        return "com.bytedance.ttgame.tob.common.host.delegate.api.HostService";
    }

    @Override
    public String getImplName() {
        return "com.bytedance.ttgame.tob.common.host.delegate.impl.HostServiceImpl";
    }

    @Override
    public boolean isLifecycle() {
        return false;
    }
}
