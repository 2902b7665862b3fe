/*
 * Checks two host-side Android components through their public entry points under Robolectric.
 * FrankieProvider's call method is driven by method name: before and after the Frankie delegate is
 * initialised, against the "frankie_patch" SharedPreferences, and with a content observer on the
 * provider's authority. ApkChannelService's binder must hand back the application's sourceDir.
 */
package com.bytedance.ttgame.tob.common.host;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.frankie.Frankie;
import com.bytedance.frankie.provider.FrankieProvider;
import com.bytedance.ttgame.tob.common.host.base.impl.applog.ApkChannelService;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import gbsdk.common.host.ISourceDirFetcher;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class HostHandlersTest {

    @Test
    public void frankieProviderAnswersItsCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered under the package name plus ".frankie", and the observer
        // below listens on the same authority.
        String authority = app.getPackageName() + ".frankie";
        FrankieProvider provider = Robolectric.setupContentProvider(FrankieProvider.class, authority);
        Field config = Frankie.class.getDeclaredField("config"); // the main process has not set Frankie up yet
        config.setAccessible(true);
        // Nulling the private config field by reflection makes the first clear run against an
        // uninitialised Frankie, which still returns null.
        config.set(Frankie.getInstance(), null);
        assertNull(provider.call("clear", null, null));
        // After init through the host delegate, query reads patch_sdk_key from the "frankie_patch"
        // preferences; commit writes synchronously, so the value is there before the call.
        ServiceManager.getService(HostService.class).getFrankieDelegate().init(app, true);
        app.getSharedPreferences("frankie_patch", Context.MODE_PRIVATE).edit().putString("patch_sdk_key", "p1").commit();
        assertEquals("p1", provider.call("query", null, null).getString("patch_sdk_key"));
        // Nothing was written for the so patch, and query_so_patch_info for "libgame.so" reports
        // sp_hotfix_so as an empty string.
        assertEquals("", provider.call("query_so_patch_info", "libgame.so", null).getString("sp_hotfix_so"));

        boolean[] notified = {false};
        // The observer's handler runs on the main looper, so idle must run before notified is
        // checked.
        app.getContentResolver().registerContentObserver(Uri.parse("content://" + authority), false,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        notified[0] = true;
                    }
                });
        assertNull(provider.call("notify", null, null));
        idle();
        assertTrue(notified[0]);

        // clear removes the stored key, and query then reports "" for patch_sdk_key.
        assertNull(provider.call("clear", null, null));
        assertEquals("", provider.call("query", null, null).getString("patch_sdk_key"));
    }

    @Test
    public void apkChannelServiceReturnsTheApkPathThroughItsBinder() throws Exception {
        // The service is created but never started; onBind's binder is cast to ISourceDirFetcher
        // and called in-process.
        ApkChannelService service = Robolectric.buildService(ApkChannelService.class).create().get();
        ISourceDirFetcher fetcher = (ISourceDirFetcher) service.onBind(new Intent());
        assertNotNull(service.getApplicationInfo().sourceDir);
        assertEquals(service.getApplicationInfo().sourceDir, fetcher.fetchSourceDir());
    }
}
