package com.obdavex.sandbox.platform.bean;

/**
 * The sandbox platform's settings for this game; "1" in enableRegister shows the register link.
 */
public class FYSPInitServerConfig {
    private static FYSPInitServerConfig instance;
    private String enableRegister;

    public static synchronized FYSPInitServerConfig getInstance() {
        if (instance == null) {
            instance = new FYSPInitServerConfig();
        }
        return instance;
    }

    public String getEnableRegister() {
        return enableRegister;
    }

    public void setEnableRegister(String enableRegister) {
        this.enableRegister = enableRegister;
    }
}
