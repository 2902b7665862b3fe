/*
 * Answers each query by reading the current CommonCoreData singleton (config, union mode,
 * InitConfig, cloud flags) or an ApkChannelInfo value. Nothing is cached here, so every call
 * reflects the values held at that moment. sendLog is handed straight to CommonCoreData.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.core;

import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;

import gbsdk.common.host.ApkChannelInfo;

import org.json.JSONObject;

/**
 * ICoreDataService over CommonCoreData. The string getters never answer null (Kotlin callers take
 * them as non-null): an unknown value is "".
 */
public class CoreDataService implements ICoreDataService {

    /**
     * Every String getter below ends here, and a non-null value passes through unchanged.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    @Override
    public boolean isDebugMode() {
        CommonConfig config = CommonCoreData.getInstance().getConfig();
        // A null config counts as not being in debug mode.
        return config != null && config.debugMode;
    }

    @Override
    public boolean isOmnichannel() {
        int unionMode = CommonCoreData.getInstance().getUnionMode();
        // Exactly two union modes count as omnichannel, data link and activity link; any other
        // value gives false.
        return unionMode == CommonConfig.UNION_MODE_DATA_LINK || unionMode == CommonConfig.UNION_MODE_ACTIVITY_LINK;
    }

    /** The channel the game named in its InitConfig. */
    @Override
    public String getPackageChannel() {
        InitConfig initConfig = CommonCoreData.getInstance().getInitConfig();
        // A missing InitConfig and a null channel inside it both give "".
        return initConfig == null ? "" : orEmpty(initConfig.getPackageChannel());
    }

    @Override
    public String getApkAttribution() {
        return orEmpty(ApkChannelInfo.getApkAttribution());
    }

    @Override
    public String getHumeChannel() {
        // Each of these three getters reads ApkChannelInfo under its own key, and a key that isn't
        // found turns into "".
        return orEmpty(ApkChannelInfo.read("gbsdk_hume_channel"));
    }

    @Override
    public String getApkAttributionEx() {
        return orEmpty(ApkChannelInfo.read("gbsdk_apk_attribution_ex"));
    }

    @Override
    public String getOpenExtraInfo() {
        return orEmpty(ApkChannelInfo.read("gbsdk_open_extra_info"));
    }

    @Override
    public boolean isRunningCloud() {
        return CommonCoreData.getInstance().isRunningCloudBackChannel();
    }

    @Override
    public boolean isCloudTest() {
        return CommonCoreData.getInstance().isCloudTest();
    }

    @Override
    public void sendLog(String event, JSONObject params) {
        CommonCoreData.getInstance().sendLog(event, params);
    }
}
