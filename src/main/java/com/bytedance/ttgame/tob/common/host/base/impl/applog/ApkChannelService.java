/*
 * Android Service that gives bound clients the app's own APK path over the ISourceDirFetcher
 * binder interface. It also ends its process once clients unbind.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.util.ProcessUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import gbsdk.common.host.ISourceDirFetcher;

public class ApkChannelService extends Service {
    private static final String TAG = "ApkChannelService";
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * A single binder instance is returned for every bind request. Each fetchSourceDir call reads
     * the outer service's ApplicationInfo.sourceDir, the path of the installed base APK.
     */
    private final ISourceDirFetcher.Stub sourceDirBinder = new ISourceDirFetcher.Stub() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public String fetchSourceDir() {
            // A non-null PatchProxy result is returned in place of the body, as in the other
            // patched methods.
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "4af5539d8586cafd15c59a7076585cfe");
            if (proxy != null) {
                return (String) proxy.result;
            } else {
                ALogger.i(TAG, "ApkChannelService fetchSourceDir");
                return ApkChannelService.this.getApplicationInfo().sourceDir;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return sourceDirBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind after all clients have disconnected. Here
        // ProcessUtils.killCurrentProcess is invoked before the default handling, unless a patch
        // result is returned first.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{intent}, this, changeQuickRedirect, false, "008dc1352a3ba828d950888b39675dcf");
        if (proxy != null) {
            return (boolean) proxy.result;
        } else {
            ProcessUtils.killCurrentProcess();
            return super.onUnbind(intent);
        }
    }
}
