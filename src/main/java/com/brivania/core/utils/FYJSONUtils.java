package com.brivania.core.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FYJSONUtils {

    /** null when the text is null or not a JSON object. */
    public static JSONObject jsonToJSONObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Array text or invalid text gives null, not an exception.
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static String mapToJSON(Map map) {
        return new JSONObject(map).toString();
    }

    public static String jsonObjectToJSON(JSONObject json) {
        // A null object gives the text "null".
        return String.valueOf(json);
    }

    /** The top-level members as text; empty when the text is not a JSON object. */
    public static Map<String, String> jsonToMap(String json) {
        Map<String, String> map = new HashMap<>();
        JSONObject object = jsonToJSONObject(json);
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Nested objects and arrays become their JSON text.
                map.put(key, object.optString(key));
            }
        }
        return map;
    }
}
