/*
 * Contract of the common SDK service that GBCommonSDK fetches from ServiceManager and forwards its
 * static calls to. GBCommonSDK calls prepare from its onCreate and refuses init until that has
 * run.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface GBCommonApi extends IService {
    void init(Activity activity, InitCallback initCallback);

    /**
     * GBCommonSDK uses this overload for both of its init forms; the shorter form supplies a null
     * config.
     */
    void init(Activity activity, InitCallback initCallback, InitConfig initConfig);

    boolean isInited();

    boolean handleOpenURL(String url);

    void prepare(Context context);

    <T extends IService> T getService(Class<T> cls);

    boolean isRunningCloud();

    @Deprecated
    void setUserId(String userId);

    void setGameActivity(Activity activity);

    String getPackageChannel();

    String getApkAttribution();

    String getHumeSDKVersion();

    String getHumeChannel();

    String getOpenExtraInfo();

    String getApkAttributionEx();
}
