/*
 * Extends FYResponse with a description string, read back through clearNull, and five integer
 * result codes for a health check: 0 for success and 10001 to 10004 for the failure cases.
 */
package com.brivania.antiaddiction.model;

import com.brivania.core.model.FYResponse;
import com.brivania.core.utils.FYStringUtils;

public class FYANHealthResponse extends FYResponse {
    public static final int FYHealthSuccess = 0;
    public static final int FYHealthNoPass = 10001;
    public static final int FYANHealthOffline = 10002;
    public static final int FYANHealthPayLimit = 10003;
    public static final int FYANHealthPayNoRealName = 10004;

    private String desc;

    public String getDesc() {
        return FYStringUtils.clearNull(desc);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
