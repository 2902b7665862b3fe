/*
 * A plain result holder: status, message, an extra message, and a map of named data values that
 * toJSON turns into JSON text.
 */
package com.brivania.core.model;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A result handed to a game callback: status, message, an extra message for diagnosis and named
 * data values.
 */
public class FYResponse {

    private int status;
    private String message;
    private String extraMessage;
    /**
     * Starts empty, which gives an empty data object in toJSON; setting a key again replaces its
     * value.
     */
    private final Map<String, Object> data = new HashMap<>();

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

    public void setExtraMessage(String extraMessage) {
        this.extraMessage = extraMessage;
    }

    public Object getDataValue(String key) {
        return data.get(key);
    }

    public void setDataValue(String key, Object value) {
        data.put(key, value);
    }

    /** {"status":..,"message":..,"data":{..}}, the message through getMessage(). */
    public String toJSON() {
        // Built fresh on each call, and extraMessage is left out: status 1, message "ok" and data
        // {k=v} give {"status":1,"message":"ok","data":{"k":"v"}}, with key order free.
        Map<String, Object> map = new HashMap<>();
        map.put("status", getStatus());
        map.put("message", getMessage());
        map.put("data", new JSONObject(data));
        return new JSONObject(map).toString();
    }
}
