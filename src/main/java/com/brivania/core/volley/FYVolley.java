package com.brivania.core.volley;

import android.app.Application;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.brivania.core.base.FYAPP;
import com.brivania.core.networkservice.FYNetErrorResponse;
import com.brivania.core.utils.FYURLUtils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP over Volley: method 0 GET (parameters in the query) or 1 POST (form parameters). The
 * callback runs on the main thread with the body and a map that FYNetErrorResponse reads
 * ({@code net_code}, and {@code message} on failure). HTTP codes outside 2xx count as failure.
 */
public class FYVolley {

    public interface FYVolleyResponse {
        /**
         * On failure, response is the server's body when it answered and "" when it did not.
         */
        void onResponse(boolean isSuccess, String response, Map netInfo);
    }

    private static RequestQueue queue;
    private static Application queueApp;

    private int httpMethod;

    public FYVolley(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void request(String url, Map params, FYVolleyResponse callback) {
        String query = FYURLUtils.mapToURLParam(params);
        if (httpMethod == Request.Method.GET) {
            // With an empty query the URL is used as given. Otherwise "a?x=1" plus "y=2" gives
            // "a?x=1&y=2", and "a" gives "a?y=2".
            String fullUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
            send(Request.Method.GET, fullUrl, null, null, null, callback);
        } else {
            // Any method other than GET is sent as POST with the same encoded pairs as a form
            // body.
            send(Request.Method.POST, url, query.getBytes(Charset.forName("UTF-8")),
                    "application/x-www-form-urlencoded; charset=UTF-8", null, callback);
        }
    }

    /** Sends one request with the given body (null for none) and extra headers (may be null). */
    public static void send(int method, String url, final byte[] body, final String contentType,
                            final Map<String, String> headers, final FYVolleyResponse callback) {
        // One map per request. On success, parseNetworkResponse fills net_code on Volley's worker
        // thread before deliverResponse hands the map to the callback on the main thread.
        final Map<String, Object> info = new HashMap<>();
        Request<String> request = new Request<String>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse answer = error.networkResponse;
                // -1 means no HTTP answer came back at all, for example a timeout or no
                // connection.
                info.put(FYNetErrorResponse.NET_CODE, answer == null ? -1 : answer.statusCode);
                // A fixed message is used when no answer came, otherwise a message carrying the
                // status code.
                info.put(FYNetErrorResponse.MESSAGE, answer == null ? "网络连接失败，请检查网络后重试"
                        : "服务器异常(" + answer.statusCode + ")");
                info.put("error", String.valueOf(error));
                callback.onResponse(false, answer == null ? "" : decode(answer), info);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                info.put(FYNetErrorResponse.NET_CODE, response.statusCode);
                // A null cache entry goes with setShouldCache(false): no response is ever cached.
                return Response.success(decode(response), null);
            }

            @Override
            protected void deliverResponse(String response) {
                callback.onResponse(true, response, info);
            }

            @Override
            public Map<String, String> getHeaders() {
                // Never returns null: without extra headers an empty map is sent.
                return headers == null ? new HashMap<String, String>() : headers;
            }

            @Override
            public String getBodyContentType() {
                return contentType;
            }

            @Override
            public byte[] getBody() {
                return body;
            }
        };
        request.setShouldCache(false);
        // no retry: a POST must not be sent twice
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        queue().add(request);
    }

    private static String decode(NetworkResponse response) {
        // The charset comes from the Content-Type header, and UTF-8 is used when the header names
        // none.
        return new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
    }

    /** One queue per Application (a host that runs tests one after another makes a new one each). */
    public static synchronized RequestQueue queue() {
        Application app = FYAPP.getInstance().getApplication();
        // Compared by identity. When the Application changes, the old queue is stopped so its
        // threads don't keep serving the old one.
        if (app != queueApp) {
            if (queue != null) {
                queue.stop();
            }
            queue = Volley.newRequestQueue(app);
            queueApp = app;
        }
        return queue;
    }
}
