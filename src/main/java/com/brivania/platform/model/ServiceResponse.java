package com.brivania.platform.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The normalised answer of an HttpService call: the server's status and message, the raw body as
 * the extra message, and named data values (the "data" object is kept as its JSON text).
 */
public class ServiceResponse {
    private int status;
    private String message;
    private String extraMessage;
    private final Map<String, Object> dataValues = new HashMap<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    /** Null when the value was never set. */
    public Object getDataValue(String key) {
        return dataValues.get(key);
    }

    public void setDataValue(String key, Object value) {
        dataValues.put(key, value);
    }
}
