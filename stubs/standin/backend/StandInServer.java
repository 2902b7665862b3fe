package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the game backends (account platform, anti-addiction, sandbox platform, host SDK),
 * which can't be had here. A plain JDK HTTP server on 127.0.0.1 that answers only the endpoints the
 * kept code calls; each part registers its routes in {@link #start()}. Every answer is computed from
 * the request and the server's in-memory state. Tests and the start run it in-process.
 */
public final class StandInServer {

    /** The port that the settings' dev URL map points at (http://127.0.0.1:18573). */
    public static final int PORT = 18573;

    /** Answers one request: the parsed parameters (query, form or JSON body) and the raw body. */
    public interface Route {
        String answer(Map<String, String> params, String body) throws Exception;
    }

    private static final Map<String, Route> routes = new HashMap<>();

    private StandInServer() {
    }

    /**
     * Starts the server once per JVM; later calls return at once. Robolectric loads this class anew in
     * each sandbox (one per test configuration), so the bound server is kept in the JVM's system
     * properties, with the routes that answer now: the sandbox that calls start() puts its own in.
     */
    public static synchronized void start() throws IOException {
        String key = StandInServer.class.getName();
        if (System.getProperties().get(key + ".routes") == routes) {
            return;
        }
        PlatformRoutes.register();
        SandboxRoutes.register();
        HostRoutes.register();
        AntiAddictionRoutes.register();
        HttpServer server = (HttpServer) System.getProperties().get(key);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.start();
            System.getProperties().put(key, server);
        } else {
            server.removeContext("/");
        }
        server.createContext("/", StandInServer::handle);
        System.getProperties().put(key + ".routes", routes);
    }

    public static synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Route route;
        synchronized (StandInServer.class) {
            route = routes.get(path);
        }
        int code = 200;
        String answer;
        if (route == null) {
            code = 404;
            answer = "{\"status\":404,\"message\":\"no such endpoint\"}";
        } else {
            try {
                Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
                params.putAll(body.trim().startsWith("{") ? parseJson(body) : parseQuery(body));
                answer = route.answer(params, body);
            } catch (Exception e) {
                code = 500;
                answer = "{\"status\":500,\"message\":\"" + e + "\"}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        String type = answer.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        if (answer.startsWith("data:")) {
            // a data URL ("data:image/png;base64,..."): binary content of that media type
            type = answer.substring(5, answer.indexOf(';'));
            bytes = Base64.getDecoder().decode(answer.substring(answer.indexOf(',') + 1));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static Map<String, String> parseJson(String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        JSONObject json = new JSONObject(body);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, String.valueOf(json.get(key)));
        }
        return params;
    }
}
