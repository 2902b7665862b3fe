package com.bytedance.ttgame.tob.common.host.delegate.api;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.delegate.api.delegate.AppLogDelegate;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * The outside SDKs the host starts, each behind a delegate (registered through
 * HostService__ServiceConfig). A delegate is null when its SDK is not in the build.
 */
public interface HostService extends IService {
    /**
     * Callers check for null, as the interface allows it.
     */
    AppLogDelegate getAppLogDelegate();

    ALoggerDelegate getALoggerDelegate();

    NpthDelegate getNpthDelegate();

    SalvageLogDelegate getSalvageLogDelegate();

    PerformanceDelegate getPerformanceDelegate();

    FrankieDelegate getFrankieDelegate();

    interface ALoggerDelegate {
        /**
         * Decides whether ALogger writes debug lines from now on.
         */
        void initALogger(Context context);
    }

    /** Crash capture. */
    interface NpthDelegate {
        void initNpth(Context context);
    }

    interface SalvageLogDelegate {
        void initSalvageLog(Context context);
    }

    interface PerformanceDelegate {
        void initPerformanceMonitor(Context context);
    }

    /** Hotfix. */
    interface FrankieDelegate {
        /**
         * The result is the hotfix SDK's own answer to init.
         */
        boolean init(Context context, boolean isMainProcess);

        void loadLocalPatch();
    }
}
