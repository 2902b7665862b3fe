/*
 * Builds a URL query or form body from a raw map in the map's own iteration order. FYVolley uses
 * the result both as a GET query and as a POST body.
 */
package com.brivania.core.utils;

import java.net.URLEncoder;
import java.util.Map;

public class FYURLUtils {

    /** "k1=v1&k2=v2" with keys and values URL-encoded (UTF-8), null values as ""; "" for null. */
    public static String mapToURLParam(Map params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Object entry : params.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                // The separator goes only between pairs, so one entry gives "k=v" with no trailing
                // "&".
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder applies form encoding: "a b&c" becomes "a+b%26c".
                query.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
