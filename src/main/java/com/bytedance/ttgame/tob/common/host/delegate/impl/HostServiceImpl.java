/*
 * Each getter builds a new anonymous delegate, or looks one up, on every call. Callers that need a
 * single object should keep what they get. The crash delegate captures only the handler it
 * replaces.
 */
package com.bytedance.ttgame.tob.common.host.delegate.impl;

import android.content.Context;

import com.bytedance.frankie.Frankie;
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import gbsdk.common.host.CrashCacheStore;
import gbsdk.common.host.DebugHelper;

/**
 * The host's delegates: AppLog is the IAppLogService, logging is ALogger, crash capture fills the
 * CrashCacheStore that the crash debug screen shows, hotfix is Frankie. No salvage-log or
 * performance-monitor SDK is in this build, so those delegates are null.
 */
public class HostServiceImpl implements HostService {

    @Override
    public AppLogDelegate getAppLogDelegate() {
        // The cast works because AppLogService implements both interfaces. If no service is
        // registered, null passes through; a registered class without AppLogDelegate throws
        // ClassCastException.
        return (AppLogDelegate) ServiceManager.getService(IAppLogService.class);
    }

    @Override
    public ALoggerDelegate getALoggerDelegate() {
        return new ALoggerDelegate() {
            @Override
            public void initALogger(Context context) {
                // Replaces ALogger's on-by-default debug switch with what DebugHelper reports for
                // this context.
                ALogger.setDebugEnabled(DebugHelper.INSTANCE.isDebugEnabled(context));
            }
        };
    }

    @Override
    public NpthDelegate getNpthDelegate() {
        return new NpthDelegate() {
            @Override
            public void initNpth(Context context) {
                // Captures the installed handler before replacing it, so each crash is recorded
                // first and then passed on. Without this the earlier handler, such as the
                // platform's own, would no longer run. Calling initNpth twice wraps twice and
                // records each crash twice.
                final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable throwable) {
                        CrashCacheStore.instance.add(throwable);
                        // With no earlier default handler, nothing else handles the crash after it
                        // is recorded.
                        if (next != null) {
                            next.uncaughtException(thread, throwable);
                        }
                    }
                });
            }
        };
    }

    @Override
    public SalvageLogDelegate getSalvageLogDelegate() {
        return null;
    }

    @Override
    public PerformanceDelegate getPerformanceDelegate() {
        return null;
    }

    @Override
    public FrankieDelegate getFrankieDelegate() {
        return new FrankieDelegate() {
            @Override
            public boolean init(Context context, boolean isMainProcess) {
                // Returns whatever the hotfix SDK's init reports, so the caller can tell whether
                // setup succeeded.
                return Frankie.getInstance().init(context, isMainProcess);
            }

            @Override
            public void loadLocalPatch() {
                Frankie.getInstance().loadLocalPatch();
            }
        };
    }
}
