/*
 * Performs one blocking HTTP exchange with 10-second connect and read timeouts. A null body leaves
 * the default GET; any other body is POSTed as UTF-8 JSON. The response is read whole and decoded
 * as UTF-8. Status codes of 400 and above become an IOException carrying the error text, and the
 * finally block disconnects in every case.
 */
package gbsdk.common.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP for the host's own calls: GET, or POST of a JSON body; answers the response text. */
final class HttpJson {

    private HttpJson() {
    }

    static String call(String url, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // Below 400 the normal stream is read, otherwise the error stream. The error stream
            // can be null, hence the null check in the loop.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + ": " + body.toString("UTF-8"));
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
