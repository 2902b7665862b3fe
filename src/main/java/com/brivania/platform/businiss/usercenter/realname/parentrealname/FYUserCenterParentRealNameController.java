/*
 * Sends guardian real-name checks and requests for the page's explanatory text to HttpService,
 * then turns each ServiceResponse into a call on the IUserCenterRealNameListener passed in at
 * construction. Both requests run asynchronously, so results arrive only through that listener.
 * The status code picks the callback: 0 is success, 3110617 triggers logout, four other codes
 * trigger exit, and for real-name checks any remaining status becomes an error map. The listener
 * and Gson instance are set once in the constructor and shared by both callbacks.
 */
package com.brivania.platform.businiss.usercenter.realname.parentrealname;

import com.google.gson.Gson;
import com.brivania.platform.businiss.usercenter.realname.IUserCenterRealNameListener;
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

public class FYUserCenterParentRealNameController {

    private IUserCenterRealNameListener listener;
    private Gson gson;
    private GsonUtil gsonUtil;

    /**
     * The listener is the only output channel; both request methods report every handled outcome
     * to it rather than returning values.
     */
    public FYUserCenterParentRealNameController(IUserCenterRealNameListener listener) {
        this.listener = listener;
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
    }

    /**
     * Empty name or ID are rejected locally with code -1 and no network call, checking the name
     * first; whitespace-only input has length above zero and is sent to the server.
     */
    public void realName(String name, String idcode) {
        if (name.length() <= 0) {
            Map map = new HashMap();
            map.put("code", -1);
            map.put("message", "请输入正确的姓名");
            listener.onRealNameError(map);
            return;
        }
        if (idcode.length() <= 0) {
            Map map = new HashMap();
            map.put("code", -1);
            map.put("message", "请输入正确的身份证号");
            listener.onRealNameError(map);
            return;
        }
        // The token is read from the current login model at call time, so a login must already be
        // stored.
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().certificationGuardian(name, idcode, token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse serviceResponse) {
                // Every server reply is logged under event 40008 with its message and status
                // before any branching.
                LogService.init().desc("监护人认证业务-实名认证服务端结果返回").eventId("40008").addExtra("message", serviceResponse.getMessage()).addExtra("code",
                        String.valueOf(serviceResponse.getStatus())).report();
                if (serviceResponse.getStatus() == 0) {
                    // String.valueOf turns the "data" value into text for Gson, which builds the
                    // GuardianModel handed to the listener.
                    String data = String.valueOf(serviceResponse.getDataValue("data"));
                    GuardianModel guardianModel = gson.fromJson(data, GuardianModel.class);
                    listener.onGuardianRealNameSuccess(guardianModel);
                } else if (serviceResponse.getStatus() == 3110617) {
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(serviceResponse.getMessage());
                    listener.onLogout(logoutModel);
                } else if (serviceResponse.getStatus() == 3101611 || serviceResponse.getStatus() == 3101612) {
                    UserExitModel userExitModel = new UserExitModel();
                    userExitModel.setCode(serviceResponse.getStatus());
                    userExitModel.setMessage(serviceResponse.getMessage());
                    listener.onExit(userExitModel);
                } else if (serviceResponse.getStatus() == 3101408 || serviceResponse.getStatus() == 3101410 ) {
                    UserExitModel userExitModel = new UserExitModel();
                    userExitModel.setCode(serviceResponse.getStatus());
                    userExitModel.setMessage(serviceResponse.getMessage());
                    listener.onExit(userExitModel);
                } else {
                    // Any other status, including a non-zero unknown one, goes to onRealNameError
                    // and is also shown as a toast.
                    Map map = new HashMap();
                    map.put("code", serviceResponse.getStatus());
                    map.put("message", serviceResponse.getMessage());
                    listener.onRealNameError(map);
                    FYToast.show(serviceResponse.getMessage());
                }
            }
        });
    }

    public void getServiceRealNameText(String type){
        HttpService.getInstance().getTextContent(type, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse serviceResponse) {
                // On success the "data" value is cast to String, parsed, and only content and
                // problem_url are forwarded.
                if (serviceResponse.getStatus() == 0) {
                    String data = (String) serviceResponse.getDataValue("data");
                    RealNameTextModel textModel = gson.fromJson(data, RealNameTextModel.class);
                    Map map = new HashMap();
                    map.put("content",textModel.getContent());
                    map.put("problem_url",textModel.getProblem_url());
                    listener.onRealNameExtend(map);
                }else if (serviceResponse.getStatus() == 3110617) {
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(serviceResponse.getMessage());
                    listener.onLogout(logoutModel);
                }
            }
        });
    }
}
