/*
 * Lazily creates one shared anti-addiction entry object, which reports the fixed SDK version
 * string its requests carry.
 */
package com.brivania.antiaddiction;

/**
 * 防沉迷模块入口
 */
public class FYAntiAddiction {

    private static FYAntiAddiction instance;

    public static FYAntiAddiction getInstance() {
        if (instance == null) {
            instance = new FYAntiAddiction();
        }
        return instance;
    }

    private FYAntiAddiction() {
    }

    /**
     * SDK 版本，随每个 v1 请求发送
     */
    public String version() {
        return "3.3.52";
    }
}
