/*
 * Lazily created singleton that holds one FYPAInitInfo for the process. It is null until
 * setInitInfo is called, and FYPayHttpUtil dereferences it on every request.
 */
package com.brivania.platform.pay.bean;

public class FYPAInitInfoUtil {

    private static FYPAInitInfoUtil instance;
    private FYPAInitInfo initInfo;

    public FYPAInitInfo getInitInfo() {
        return initInfo;
    }

    public void setInitInfo(FYPAInitInfo initInfo) {
        this.initInfo = initInfo;
    }

    private FYPAInitInfoUtil() {

    }

    public static FYPAInitInfoUtil getInstance() {
        if (instance == null) {
            instance = new FYPAInitInfoUtil();
        }
        return instance;
    }
}
