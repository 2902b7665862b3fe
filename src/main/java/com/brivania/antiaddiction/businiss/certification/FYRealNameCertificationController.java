/*
 * Submits a guardian's consent to a ward's real-name certification and reports the outcome to the
 * IFYRealNameListener given at construction. submitGuardianPlayer logs an event, then passes the
 * three ids to HttpService. Its callback sends a non-null response with status 0 to handleSuccess.
 * It sends a null response or any other status to handleOtherStatuses, and any exception thrown
 * along the way to handleException. Each error path fills a fresh map with "status" and "message"
 * keys and hands it to onRealNameError.
 */
package com.brivania.antiaddiction.businiss.certification;

import com.brivania.antiaddiction.businiss.IFYRealNameListener;
import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.antiaddiction.model.FYSubGuardianRealNameResult;
import com.brivania.antiaddiction.service.HttpService;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.GsonUtil;
import com.google.gson.Gson;
import com.brivania.core.utils.FYLog;

import java.util.HashMap;
import java.util.Map;

public class FYRealNameCertificationController {
    private IFYRealNameListener listener;
    private GsonUtil gsonUtil;
    /**
     * Built once from GsonUtil and reused to parse every success payload.
     */
    private Gson gson;

    public FYRealNameCertificationController(IFYRealNameListener listener) {
        this.listener = listener;
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
    }

    public void submitGuardianPlayer(String union_id, String player_token, String guardian_token) {
        LogService.init().eventId("15008")
                .desc("监护人确认业务-同意认证")
                .report();
        HttpService.getInstance().submitGuardianPlayer(union_id, player_token, guardian_token, new HttpServiceListener() {
            @Override
            public void result(FYHealthServerResponse response) {
                // Created per response, so each error callback gets its own map.
                Map<String, Object> errMap = new HashMap<>();
                // Exceptions thrown by JSON parsing or by the listener's own callbacks also end up
                // in handleException.
                try {
                    if (response != null && response.getStatus() == 0) {
                        handleSuccess(response, errMap);
                    } else {
                        handleOtherStatuses(response, errMap);
                    }
                } catch (Exception e) {
                    handleException(e, errMap);
                }
            }
        });
    }

    private void handleSuccess(FYHealthServerResponse response, Map<String, Object> errMap) {
        Object o = response.getDataValue("data");
        if (o != null) {
            // The "data" value is turned into text with String.valueOf and then parsed as JSON; a
            // value that is not valid JSON throws and is reported with status -2.
            String data = String.valueOf(o);
            FYSubGuardianRealNameResult realNameResult = gson.fromJson(data, FYSubGuardianRealNameResult.class);
            listener.onGuardianSubmitSuccess(realNameResult);
        } else {
            // A status-0 response with no "data" is still an error, so the listener receives
            // status 0 with the server's message.
            errMap.put("status", response.getStatus());
            errMap.put("message", response.getMessage());
            listener.onRealNameError(errMap);
        }
    }

    private void handleOtherStatuses(FYHealthServerResponse response, Map<String, Object> errMap) {
        // A null response is reported as code -1 with an empty message, so the log extras below
        // can still be built.
        int code = response != null ? response.getStatus() : -1;
        String message = response != null ? response.getMessage() : "";
        errMap.put("status", code);
        errMap.put("message", message);
        listener.onRealNameError(errMap);

        LogService.init().eventId("15008")
                .desc("监护人确认业务-提交认证失败")
                .addJsonExtra("code", String.valueOf(code))
                .addJsonExtra("message", message)
                .report();
    }

    private void handleException(Exception e, Map<String, Object> errMap) {
        // -2 marks a local exception, kept apart from the -1 used for a null response and from
        // server status codes.
        errMap.put("status", -2);
        errMap.put("message", e.getMessage());
        listener.onRealNameError(errMap);
        FYLog.d("An error occurred: " + e.getMessage());
        e.printStackTrace();
    }

    private Map<String, Object> getErrorMessageMap(String s) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", -1);
        map.put("message", s);
        return map;
    }
}
