/*
 * Lazily created singleton that holds the current FYPAPayInfo. It stays null until setPayInfo is
 * called, and FYPayHttpUtil.baseParam reads it on every request.
 */
package com.brivania.platform.pay.bean;

public class FYPAPayInfoUtil {
    private static FYPAPayInfoUtil instance;
    private FYPAPayInfo payInfo;

    public FYPAPayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(FYPAPayInfo payInfo) {
        this.payInfo = payInfo;
    }

    private FYPAPayInfoUtil() {

    }

    public static FYPAPayInfoUtil getInstance() {
        if (instance == null) {
            instance = new FYPAPayInfoUtil();
        }
        return instance;
    }
}
