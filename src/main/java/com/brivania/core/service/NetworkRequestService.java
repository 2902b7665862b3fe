/*
 * Turns a parameter map into a UTF-8 JSON body, POSTs it through FYVolley with the caller's
 * headers, and passes FYVolley's result straight to the handler.
 */
package com.brivania.core.service;

import com.android.volley.Request;
import com.brivania.core.volley.FYVolley;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs parameters as a JSON body (over FYVolley); the handler runs on the main thread like an
 * FYVolley callback, with the same network info map.
 */
public class NetworkRequestService {

    public interface NetworkResponseHandler {
        void onResponse(boolean result, String data, Map netInfo);
    }

    public void postJson(String url, Map params, HashMap<String, String> headers, final NetworkResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            // Keys become text and null values become "". Any exception, a null map included, ends
            // the loop, and the body then holds whatever was built so far, down to {}.
            for (Object entry : params.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                json.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : e.getValue());
            }
        } catch (Exception ignored) {
        }
        FYVolley.send(Request.Method.POST, url, json.toString().getBytes(Charset.forName("UTF-8")),
                "application/json; charset=utf-8", headers, new FYVolley.FYVolleyResponse() {
                    @Override
                    public void onResponse(boolean isSuccess, String response, Map netInfo) {
                        // The success flag, response text and network info map are passed on
                        // unchanged.
                        handler.onResponse(isSuccess, response, netInfo);
                    }
                });
    }
}
