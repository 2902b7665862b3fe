/*
 * Registers IPluginContext with the service framework. getApiName and getImplName give the
 * interface and implementation class names as fully qualified strings, and isLifecycle reports
 * false. newInstance supplies the object by delegating to newPluginContext.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import gbsdk.common.host.PluginContextProvider;

public class IPluginContext__ServiceConfig implements IServiceConfig {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public Object newInstance() {
        // This and newPluginContext pass the same patch id, so one installed patch answers both
        // entry points.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "be9debd26be0cdb229f21f059c4fa630");
        if (proxy != null) {
            return proxy.result;
        }
        // The typed method is reached only when no patch result was returned above.
        return newPluginContext();
    }

    public IPluginContext newPluginContext() {
        // Without a patch result, each call creates a new PluginContextProvider and returns the
        // context it provides.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "be9debd26be0cdb229f21f059c4fa630");
        return proxy != null ? (IPluginContext) proxy.result : new PluginContextProvider().getPluginContext();
    }

    @Override
    public String getApiName() {
        return "com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext";
    }

    @Override
    public String getImplName() {
        return "com.bytedance.ttgame.tob.common.host.main.BaseChannel";
    }

    @Override
    public boolean isLifecycle() {
        return false;
    }
}
