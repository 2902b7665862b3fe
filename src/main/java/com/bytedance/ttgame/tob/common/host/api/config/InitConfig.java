/*
 * Holds start-up settings (a package channel, optional cloud game info and a string map of extra
 * values) and can only be created through the nested Builder, because the constructor is private.
 * Builder makes one InitConfig up front, and each setter writes into it and returns the builder
 * for chaining. build hands back that same instance. PackageChannel lists channel name constants.
 */
package com.bytedance.ttgame.tob.common.host.api.config;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;

public class InitConfig {
    public static ChangeQuickRedirect changeQuickRedirect;
    public String packageChannel;
    public CloudGameInfo cloudGameInfo;
    public HashMap<String, String> extraInfo;

    /**
     * Starts with an empty channel string and an empty map, so the getters and later puts never
     * meet null for these two; cloudGameInfo stays null until it is set.
     */
    private InitConfig() {
        packageChannel = "";
        extraInfo = new HashMap<>();
    }

    public String getPackageChannel() {
        return packageChannel;
    }

    public CloudGameInfo getCloudGameInfo() {
        return cloudGameInfo;
    }

    public HashMap<String, String> getExtraInfo() {
        return extraInfo;
    }

    public static class Builder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private InitConfig initConfig;

        public Builder() {
            initConfig = new InitConfig();
        }

        /**
         * A null argument is ignored and the previous value is kept, which is the empty string by
         * default.
         */
        public Builder packageChannel(String packageChannel) {
            if (packageChannel != null) {
                initConfig.packageChannel = packageChannel;
            }
            return this;
        }

        /**
         * A null argument is ignored, so once set, cloudGameInfo cannot be cleared through the
         * builder.
         */
        public Builder cloudGameInfo(CloudGameInfo cloudGameInfo) {
            if (cloudGameInfo != null) {
                initConfig.cloudGameInfo = cloudGameInfo;
            }
            return this;
        }

        /**
         * When PatchProxy returns a result, that result replaces the whole body. A pair with a
         * null key or a null value is dropped, and a repeated key overwrites the earlier value.
         */
        public Builder extraInfo(String key, String value) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, "0a91acdf101af167706784ad7a0254a7");
            if (proxy != null) {
                return (Builder) proxy.result;
            }
            if (null != key && null != value) {
                initConfig.extraInfo.put(key, value);
            }
            return this;
        }

        /**
         * Copies entries one at a time through the single-pair overload, so that overload's null
         * filtering applies to each entry: {a=1, b=null} adds only a. A null or empty map changes
         * nothing.
         */
        public Builder extraInfo(HashMap<String, String> infoMap) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{infoMap}, this, changeQuickRedirect, false, "76ac5e112f9c68962de2a3b418d2542a");
            if (proxy != null) {
                return (Builder) proxy.result;
            }
            if (null != infoMap && infoMap.size() > 0) {
                for (String key : infoMap.keySet()) {
                    extraInfo(key, infoMap.get(key));
                }
            }
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls made after build still
         * change the returned config.
         */
        public InitConfig build() {
            return initConfig;
        }
    }

    public interface PackageChannel {
        // 抖音
        String DOUYIN = "douyin";
        // bilibili
        String BILIBILI = "bilibili";
        String HAOYOU = "haoyou";
        // huawei
        String HUAWEI = "huawei";
        // 官方
        String OFFICIAL = "official";
        // oppo
        String OPPO = "oppo";
        // taptap
        String TAPTAP = "taptap";
        // vivo
        String VIVO = "vivo";
        // 小米
        String XIAOMI = "xiaomi";

    }
}
