/*
 * Runs the two network calls behind the real-name screen and turns each server reply into one
 * callback on the IFYRealNameListener passed to the constructor. realName checks both inputs for
 * emptiness, sends them with the logged-in token, logs the reply status and maps it to success,
 * logout, exit or error. getServiceRealNameText fetches the explanatory text and help link.
 * Replies are parsed with the Gson instance taken from GsonUtil at construction.
 */
package com.brivania.platform.businiss.realname;

import com.google.gson.Gson;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.RealNameModel;
import com.brivania.platform.model.RealNameTextModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYRealNameController {

    private IFYRealNameListener listener;

    private Gson gson;

    private GsonUtil gsonUtil;

    public FYRealNameController(IFYRealNameListener listener) {
        this.listener = listener;
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();


    }

    /**
     * An empty name or ID number is rejected locally with code -1 and no request. The name check
     * runs first, so when both are empty only the name message is delivered.
     */
    public void realName(String name, String code) {
        if (name.length() <= 0) {

            Map<String, Object> map = new HashMap<>();

            map.put("code", -1);
            map.put("message", "请输入正确的姓名");
            listener.onRealNameError(map);
            return;
        }

        if (code.length() <= 0) {
            Map<String, Object> map = new HashMap<>();

            map.put("code", -1);
            map.put("message", "请输入正确的身份证号");
            listener.onRealNameError(map);
            return;
        }


        // Needs a login model to be present, since the token is read from it before the request is
        // sent.
        String token = FYModelManager.getInstance().getLoginModel().getToken();

        HttpService.getInstance().setCertification(name, code, token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                LogService.init()
                        .desc("实名认证业务-实名认证服务端结果返回")
                        .eventId("40008")
                        .addExtra("message", response.getMessage())
                        .addExtra("code", String.valueOf(response.getStatus()))
                        .report();
                // Status 0 parses "data" into a RealNameModel. Status 3110617 becomes onLogout
                // with that same fixed code. 3101611, 3101612, 3101408 and 3101410 all become
                // onExit carrying the server status. Any other status goes to onRealNameError.
                if (response.getStatus() == 0) {
                    String data = String.valueOf(response.getDataValue("data"));

                    RealNameModel realNameModel = gson.fromJson(data, RealNameModel.class);
                    listener.onRealNameSuccess(realNameModel);


                } else if (response.getStatus() == 3110617) {
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(response.getMessage());
                    listener.onLogout(logoutModel);


                } else if (response.getStatus() == 3101611 || response.getStatus() == 3101612) {
                    UserExitModel exitModel = new UserExitModel();
                    exitModel.setCode(response.getStatus());
                    exitModel.setMessage(response.getMessage());
                    listener.onExit(exitModel);

                } else if (response.getStatus() == 3101408 || response.getStatus() == 3101410) {

                    UserExitModel exitModel = new UserExitModel();
                    exitModel.setCode(response.getStatus());
                    exitModel.setMessage(response.getMessage());
                    listener.onExit(exitModel);

                } else {
                    // In this fallback the server's own status and message form the error map, a
                    // toast shows the message, and point event 5009 is sent with result "2".
                    Map<String, Object> map = new HashMap<>();

                    map.put("code", response.getStatus());
                    map.put("message", response.getMessage());
                    listener.onRealNameError(map);
                    FYToast.show(response.getMessage());
                    report5009ResultEventId("2");
                }
            }
        });

    }

    /**
     * 获取实名页面的说明文字和问题链接
     */
    public void getServiceRealNameText() {
        HttpService.getInstance().getRealNameContent(new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                // Only status 0 and 3110617 produce a callback; any other status leaves the
                // listener uncalled and the screen text unchanged.
                if (response.getStatus() == 0) {
                    String data = (String) response.getDataValue("data");// data==String
                    RealNameTextModel textModel = gson.fromJson(data, RealNameTextModel.class);
                    // The "content" and "problem_url" keys are the ones the fragment's
                    // onRealNameExtend reads back.
                    Map<String, Object> map = new HashMap<>();
                    map.put("content", textModel.getContent());
                    map.put("problem_url", textModel.getProblem_url());
                    listener.onRealNameExtend(map);


                } else if (response.getStatus() == 3110617) {
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(response.getMessage());
                    listener.onLogout(logoutModel);
                }
            }
        });
    }

    /**
     * Builds event 5009 "idca_result" with its properties serialized as a one-key JSON object; for
     * example, resultID "2" gives {"result":"2"}.
     */
    private void report5009ResultEventId(String resultID) {
        FYPPointReportModel fyppRealNameReportModel = new FYPPointReportModel();
        Map<String, Object> map = new HashMap<>();
        map.put("result", resultID);
        JSONObject jsonObject = new JSONObject(map);
        String propertiesJson = jsonObject.toString();
        fyppRealNameReportModel.setEventId("5009");
        fyppRealNameReportModel.setEventName("idca_result");
        fyppRealNameReportModel.setProperties(propertiesJson);
        FYPPointReport.getInstance().track(fyppRealNameReportModel);
    }


}
