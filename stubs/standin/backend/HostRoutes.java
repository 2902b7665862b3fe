package standin.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in routes of the game host SDK's backend: the init switches asked at prepare, and the debug
 * screens' crash / API-error reports. Answers are computed from the request; reports are kept in
 * memory.
 */
public final class HostRoutes {
    private static final List<JSONObject> REPORTS = new ArrayList<>();

    private HostRoutes() {
    }

    public static void register() {
        // Init is switched on for a game that names its numeric app id and its package.
        StandInServer.route("/gsdk/init_switch", (params, body) -> {
            String appId = params.get("app_id");
            if (appId == null || !appId.matches("\\d+") || isEmpty(params.get("package_name"))) {
                return answer(1001, "invalid app_id or package_name", null);
            }
            JSONObject data = new JSONObject()
                    .put("enable_osdk_init", true)
                    .put("app_id", appId);
            return answer(0, "success", data);
        });
        StandInServer.Route report = (params, body) -> {
            if (isEmpty(params.get("app_id")) || isEmpty(params.get("pkg_name"))) {
                return answer(1001, "app_id and pkg_name are required", null);
            }
            synchronized (REPORTS) {
                REPORTS.add(new JSONObject(body));
                return answer(0, "success", new JSONObject().put("report_id", REPORTS.size()));
            }
        };
        StandInServer.route("/cloud_utools/invoke/reportCrash", report);
        StandInServer.route("/cloud_utools/invoke/reportApiError", report);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String answer(int code, String message, JSONObject data) throws Exception {
        return new JSONObject().put("code", code).put("message", message).putOpt("data", data).toString();
    }
}
