package com.brivania.core.networkservice;

import java.util.Map;

/**
 * Reads the network info map that FYVolley and NetworkRequestService hand to their callbacks:
 * {@code net_code} (HTTP status, -1 when no answer came) and {@code message} (text for the user).
 * A null map reads as no answer.
 */
public class FYNetErrorResponse {

    public static final String NET_CODE = "net_code";
    public static final String MESSAGE = "message";

    private final Map infoMap;

    /** The flag says whether the request succeeded; callers pass false for the error text. */
    public FYNetErrorResponse(Map infoMap, boolean isSuccess) {
        this.infoMap = infoMap;
    }

    public int getNetCode() {
        Object code = infoMap == null ? null : infoMap.get(NET_CODE);
        // Only an Integer counts; a code stored as Long or text reads as -1.
        return code instanceof Integer ? (Integer) code : -1;
    }

    public String getDataValue() {
        Object message = infoMap == null ? null : infoMap.get(MESSAGE);
        // A message that is present is shown as given, even if empty; only a missing one gets the
        // default text.
        return message == null ? "网络异常，请稍后重试" : String.valueOf(message);
    }
}
