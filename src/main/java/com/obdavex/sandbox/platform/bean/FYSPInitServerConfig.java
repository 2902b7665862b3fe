package com.obdavex.sandbox.platform.bean;

/**
 * The sandbox platform's settings for this game; "1" in enableRegister shows the register link
 * (nothing in this build sets it).
 */
public class FYSPInitServerConfig {
    private static FYSPInitServerConfig instance;
    private String enableRegister;

    public static FYSPInitServerConfig getInstance() {
        if (instance == null) {
            instance = new FYSPInitServerConfig();
        }
        return instance;
    }

    /**
     * null until set. Only "1" turns the register link on.
     */
    public String getEnableRegister() {
        return enableRegister;
    }
}
