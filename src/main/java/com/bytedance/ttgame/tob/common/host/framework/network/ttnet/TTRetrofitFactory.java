/*
 * Builds Retrofit instances for a given base URL that share one Gson converter, the
 * TTLiveDataAdapterFactory call adapter and an SsHttpExecutor. Interceptors go in a fixed order:
 * factories registered as pre-interceptors come first, then SsInterceptor and a
 * UserAgentInterceptor fed by the values stored by init, then the other registered factories. init
 * and addInterceptorFactory only change static state, so they affect Retrofit objects created
 * afterwards, not ones already built.
 */
package com.bytedance.ttgame.tob.common.host.framework.network.ttnet;

import com.bytedance.frameworks.baselib.network.http.retrofit.SsHttpExecutor;
import com.bytedance.frameworks.baselib.network.http.retrofit.converter.gson.GsonConverterFactory;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.client.Client;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.callback.IFactory;
import com.bytedance.ttnet.retrofit.SsInterceptor;
import com.bytedance.ttnet.retrofit.SsRetrofitClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

public final class TTRetrofitFactory {

    private static final String TAG = "TTRetrofitFactory";
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set by init and read on every createCompatibleRetrofit call; if init has not run, both are
     * null when passed to UserAgentInterceptor.
     */
    private static String packageName;
    private static String appVersion;
    /**
     * @param packageName sdk package name
     * @param appVersion sdk app version name
     */
    public static void init(String packageName, String appVersion) {
        TTRetrofitFactory.packageName = packageName;
        TTRetrofitFactory.appVersion = appVersion;
    }

    /**
     * sPreInterceptorFactories is in front of default interceptor
     * built in this factory.
     */
    private final static List<IFactory<? extends Interceptor>> sPreInterceptorFactories
            = new ArrayList<>();

    /**
     * sInterceptorFactories is behind of default interceptor
     * built in this factory.
     */
    private final static List<IFactory<? extends Interceptor>> sInterceptorFactories
            = new ArrayList<>();

    /**
     * One Gson instance is shared by every Retrofit built here.
     */
    private final static Gson sGson = new GsonBuilder().create();

    public static Retrofit createCompatibleRetrofit(String baseUrl) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{baseUrl}, null, changeQuickRedirect, true, "7dcbe6a7b4298217961cd3a446e7562e");
        if (result != null) {
            return (Retrofit) result.result;
        }
        Retrofit.Builder builder = new Retrofit.Builder();

        builder.addConverterFactory(GsonConverterFactory.create(sGson))
                .addCallAdapterFactory(TTLiveDataAdapterFactory.create());

        builder.httpExecutor(new SsHttpExecutor()).setEndpoint(baseUrl);
        ALogger.i(TAG, "sPreInterceptorFactories size = " + sPreInterceptorFactories.size() +
                " , sInterceptorFactories size = " + sInterceptorFactories.size());
        // Each factory's create() runs once for every Retrofit built, so each Retrofit gets
        // whatever interceptor instances the factories return at that moment.
        for (IFactory<? extends Interceptor> factory : sPreInterceptorFactories) {
            builder.addInterceptor(factory.create());
        }

        // The built-in interceptors sit between the two registered groups, and each group keeps
        // its registration order because ArrayList iterates in insertion order.
        builder.addInterceptor(new SsInterceptor())
                .addInterceptor(new UserAgentInterceptor(packageName, appVersion));

        for (IFactory<? extends Interceptor> factory : sInterceptorFactories) {
            builder.addInterceptor(factory.create());
        }

        // get() returns a new SsRetrofitClient on every call unless the redirect supplies a
        // client.
        builder.client(new Client.Provider() {
            @Override
            public Client get() {
                PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "28bad291a4760da711bf0aa94013da0a");
                if (result != null) {
                    return (Client) result.result;
                }
                return new SsRetrofitClient();
            }
        });

        return builder.build();
    }

    /**
     *
     * @param factory The factory to be added into retrofit client.
     */
    public static void addInterceptorFactory(IFactory<? extends Interceptor> factory,
                                             boolean isPreInterceptor) {
        // The boolean is boxed as a Byte, 1 for true and 0 for false, so it can travel in the
        // Object[] argument array.
        if (PatchProxy.proxy(new Object[]{factory, new Byte(isPreInterceptor ? (byte) 1 : (byte) 0)}, null, changeQuickRedirect, true, "9afbb036f62cd384b9a34e319a4e7568") != null) {
            return;
        }
        // A factory added twice is simply listed twice and yields two interceptors per Retrofit.
        if (isPreInterceptor) {
            sPreInterceptorFactories.add(factory);
        } else {
            sInterceptorFactories.add(factory);
        }
    }
}
