/*
 * Startup settings for a cloud-message SDK, built through a nested Builder. The Builder starts
 * with the three URL lists from CloudHostDefaults. defaultReportDomain can rebuild all three by
 * substituting a given domain for the default one. build() rejects a config with no aid, context
 * or dynamic params, and only then calls the private constructor, which copies every Builder
 * field. Getters hand back the stored values, including the same list objects the Builder held.
 */
package com.monitor.cloudmessage.config;

import android.content.Context;
import android.text.TextUtils;

import gbsdk.common.host.CloudHostDefaults;

import java.util.ArrayList;
import java.util.List;

public class SDKCloudInitConfig {
    private final String aid;
    private final String token;
    private final String channel;
    private final boolean debug;
    /**
     * Not final, but nothing shown here assigns it outside the constructor.
     */
    private SDKIDynamicParams dynamicParams;
    private final Context context;
    // 线上域名拼接此参数
    private final String updateVersionCode;
    /**
     * These are the CloudHostDefaults lists themselves unless defaultReportDomain was called with
     * a non-empty domain; in that case they are new ArrayLists.
     */
    private List<String> cloudRequestUrls;
    private List<String> cloudUploadUrls;
    private List<String> cloudUserUploadUrls;


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Private, so instances only come from Builder.build(), after its checks.
     */
    private SDKCloudInitConfig(Builder builder) {
        aid = builder.aid;
        token = builder.token;
        channel = builder.channel;
        debug = builder.debug;
        context = builder.context;
        updateVersionCode = builder.updateVersionCode;

        cloudRequestUrls = builder.cloudRequestUrls;
        cloudUploadUrls = builder.cloudUploadUrls;
        cloudUserUploadUrls = builder.cloudUserUploadUrls;

        dynamicParams = builder.dynamicParams;
    }

    public String getAid() {
        return aid;
    }

    public String getToken() {
        return token;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isDebug() {
        return debug;
    }

    public SDKIDynamicParams getDynamicParams() {
        return dynamicParams;
    }

    public List<String> getCloudRequestUrls() {
        return cloudRequestUrls;
    }

    public List<String> getCloudUploadUrls() {
        return cloudUploadUrls;
    }

    public List<String> getCloudUserUploadUrls() {
        return cloudUserUploadUrls;
    }

    public String getUpdateVersionCode() {
        return updateVersionCode;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private String aid;
        private String token;
        private String channel;
        private boolean debug;
        private SDKIDynamicParams dynamicParams;
        private Context context;
        // 线上域名拼接此参数
        private String updateVersionCode;

        /**
         * Defaults used when no report domain is given.
         */
        private List<String> cloudRequestUrls = CloudHostDefaults.CLOUD_REQUEST_URLS;
        private List<String> cloudUploadUrls = CloudHostDefaults.CLOUD_UPLOAD_URLS;
        private List<String> cloudUserUploadUrls = CloudHostDefaults.CLOUD_USER_UPLOAD_URLS;


        /**
         * Package-private, so code outside this package must use SDKCloudInitConfig.builder().
         */
        Builder() {
        }

        /**
         * 应用上下文
         */
        public final Builder context(Context val) {
            context = val;
            return this;
        }

        /**
         * 用于拼接域名
         */
        public final Builder updateVersionCode(String val) {
            updateVersionCode = val;
            return this;
        }

        /**
         * 应用唯一标识
         */
        public final Builder aid(String val) {
            aid = val;
            return this;
        }

        /**
         * update token
         */
        public final Builder token(String val) {
            token = val;
            return this;
        }

        /**
         * 渠道商标识
         */
        public final Builder channel(String val) {
            channel = val;
            return this;
        }

        /**
         * 开启debug模式
         */
        public final Builder debugMode(boolean val) {
            debug = val;
            return this;
        }

        /**
         * 上报地址
         */
        public final Builder defaultReportDomain(String domain) {
            // A null or empty domain leaves all three lists as they are.
            if (!TextUtils.isEmpty(domain)) {
                cloudUploadUrls = replaceDomains(domain, CloudHostDefaults.CLOUD_UPLOAD_URLS, CloudHostDefaults.DEFAULT_DOMAIN);
                cloudRequestUrls = replaceDomains(domain, CloudHostDefaults.CLOUD_REQUEST_URLS, CloudHostDefaults.DEFAULT_DOMAIN);
                cloudUserUploadUrls = replaceDomains(domain, CloudHostDefaults.CLOUD_USER_UPLOAD_URLS, CloudHostDefaults.DEFAULT_DOMAIN);
            }
            return Builder.this;
        }

        /**
         * 动态参数
         */
        public final Builder setDynamicParams(SDKIDynamicParams val) {
            dynamicParams = val;
            return this;
        }

        /**
         * 域名拼接
         */
        private static List<String> replaceDomains(String domain, List<String> originDomains, String originDomain) {
            // Always returns a new list. It is empty when the domain is empty or the source list
            // is null or empty. String.replace swaps every occurrence, and URLs without
            // originDomain are copied unchanged.
            List<String> newDomains = new ArrayList<>();
            if (!TextUtils.isEmpty(domain) && originDomains != null && originDomains.size() > 0) {
                for (String url : originDomains) {
                    newDomains.add(url.replace(originDomain, domain));
                }
            }
            return newDomains;
        }

        public final SDKCloudInitConfig build() {
            // Only aid, context and dynamicParams are required. token, channel and
            // updateVersionCode may be left null.
            if (TextUtils.isEmpty(aid)) {
                throw new IllegalArgumentException("aid must not be empty");
            }
            if (context == null) {
                throw new IllegalArgumentException("context must not be empty");
            }
            if (dynamicParams == null) {
                throw new IllegalArgumentException("SDKIDynamicParams must not be empty");
            }

            return new SDKCloudInitConfig(Builder.this);
        }
    }
}
