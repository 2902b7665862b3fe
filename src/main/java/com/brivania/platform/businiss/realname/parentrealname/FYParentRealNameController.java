/*
 * Checks that a guardian's name and ID number are not empty, sends them with the logged-in user's
 * token through HttpService, and fetches the explanatory text for the guardian page. The methods
 * return nothing; each server reply is routed by its status code to one IFYRealNameListener
 * callback, or to none, so the listener given to the constructor is the only way results reach the
 * caller. One shared Gson instance from GsonUtil parses the JSON under the response's "data" key
 * into GuardianModel or RealNameTextModel. realName reads the token from FYModelManager's login
 * model on every call, so that model must be set first.
 */
package com.brivania.platform.businiss.realname.parentrealname;

import com.google.gson.Gson;
import com.brivania.platform.businiss.realname.IFYRealNameListener;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.GuardianModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.RealNameTextModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

public class FYParentRealNameController {


    private GsonUtil gsonUtil;
    /**
     * Created once in the constructor and reused by both response handlers to parse the "data"
     * payload.
     */
    private Gson gson;
    private IFYRealNameListener listener;

    public FYParentRealNameController(IFYRealNameListener listener) {
        this.listener = listener;
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
    }

    /**
     * 实名认证
     */
    public void realName(final String userName, final String userCode) {
        // An empty name stops the call before any network request. The listener gets a map with
        // code -1 and a prompt message, and the ID check below is skipped.
        if (userName.length() <= 0) {
            Map map = new HashMap();
            map.put("code", -1);
            map.put("message", "请输入正确的姓名");
            listener.onRealNameError(map);
            return;
        }
        // The same local rejection applies to an empty ID number. Only emptiness is checked here;
        // the characters allowed are limited by the fragment's input filter, not by this method.
        if (userCode.length() <= 0) {
            Map map = new HashMap();
            map.put("code", -1);
            map.put("message", "请输入正确的身份证号");
            listener.onRealNameError(map);
            return;
        }
        //提交服务端
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().certificationGuardian(userName, userCode, token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse info) {

                // Every reply, success or not, is reported under event 40018 with its message and
                // status before it is dispatched.
                LogService.init().desc("监护人认证业务-实名认证服务端结果返回")
                        .eventId("40018")
                        .addExtra("message", info.getMessage())
                        .addExtra("code",String.valueOf(info.getStatus()))
                        .report();

                // Status 0 is the only success. The "data" value is turned into a string and
                // parsed as JSON into a GuardianModel.
                if (info.getStatus() == 0) {
                    String result = String.valueOf(info.getDataValue("data"));
                    GuardianModel model = gson.fromJson(result, GuardianModel.class);
                    listener.onGuardianRealNameSuccess(model);
                } else if (info.getStatus() == 3110617) {
                    // The logout code is set from the literal 3110617 rather than copied from the
                    // response, together with the server message.
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(info.getMessage());
                    listener.onLogout(logoutModel);
                } else if (info.getStatus() == 3101611 ||
                        info.getStatus() == 3101612) {
                    // This pair of statuses and the pair below both end in onExit with the
                    // server's own status and message; the two branches behave the same.
                    UserExitModel model = new UserExitModel();
                    model.setCode(info.getStatus());
                    model.setMessage(info.getMessage());
                    listener.onExit(model);
                } else if (info.getStatus() == 3101408 ||
                        info.getStatus() == 3101410) { //实名认证退出
                    UserExitModel model = new UserExitModel();
                    model.setCode(info.getStatus());
                    model.setMessage(info.getMessage());
                    listener.onExit(model);
                } else {
                    // Any other status counts as a submission error. The listener gets the code
                    // and message, and the message is also shown as a toast.
                    Map map = new HashMap();
                    map.put("code", info.getStatus());
                    map.put("message", info.getMessage());
                    listener.onRealNameError(map);
                    FYToast.show(info.getMessage());
                }
            }
        });
    }


    /**
     * 解析实名认证弹窗文案
     */
    public void getServiceRealNameText(String type) {
        // Unlike realName, only status 0 and 3110617 are handled here; any other status produces
        // no callback and no toast.
        HttpService.getInstance().getTextContent(type, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse info) {
                if (info.getStatus() == 0) {
                    // The data is cast, not converted, to String, so this branch expects the
                    // payload to arrive as a JSON string.
                    String result = (String) info.getDataValue("data");
                    RealNameTextModel model = gson.fromJson(result, RealNameTextModel.class);
                    // The keys "content" and "problem_url" are the ones the fragment's
                    // onRealNameExtend reads back.
                    Map map=new HashMap();
                    map.put("content",model.getContent());
                    map.put("problem_url",model.getChildren_privacy_url());
                    listener.onRealNameExtend(map);
                } else if (info.getStatus() == 3110617) {
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(info.getMessage());
                    listener.onLogout(logoutModel);

                }
            }
        });
    }
}
