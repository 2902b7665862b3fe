package com.brivania.core.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures. Both cover every parameter except "sign" itself, in key order, each value
 * as text (null as ""):
 * sign = md5("k1=v1&k2=v2&...&" + appKey), signV2 = md5("k1=v1&k2=v2&...&key=" + appKey).
 * The stand-in server checks requests with these same methods.
 */
public class FYSignUtils {

    public static String sign(Map params, String appKey) {
        // Example: {b=2, a=1} with key K signs the text "a=1&b=2&K".
        return FYMD5Utils.md5(sortedParams(params) + "&" + appKey);
    }

    public static String signV2(Map params, String appKey) {
        return FYMD5Utils.md5(sortedParams(params) + "&key=" + appKey);
    }

    private static String sortedParams(Map params) {
        // A TreeMap sorts keys as text, so the caller's map order never changes the signature.
        // Keys that turn into the same text keep only one value.
        Map<String, String> sorted = new TreeMap<>();
        for (Object entry : params.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            sorted.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        // Removed after copying, so a map that already holds a "sign" entry signs the same text as
        // one without it.
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return text.toString();
    }
}
