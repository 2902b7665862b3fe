package com.bytedance.ttgame.tob.common.host.api.config;

import com.google.gson.annotations.SerializedName;

/** The init switches the host backend answers at prepare time. */
public class InitSwitchData {
    /**
     * Gson fills this from the JSON key; a missing key leaves it false.
     */
    @SerializedName("enable_osdk_init")
    private boolean enableOsdkInit;

    public boolean enableOsdkInit() {
        return enableOsdkInit;
    }

    @Override
    public String toString() {
        return "InitSwitchData{enableOsdkInit=" + enableOsdkInit + "}";
    }
}
