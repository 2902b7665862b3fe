/*
 * Sends the QQ unbind request for the signed-in user and turns the server's status code into one
 * listener callback. unQQBind calls the HTTP service with the current login token and logs event
 * 40009 with the returned message and code. It then takes one branch: status 0 is success, 3110617
 * becomes a logout, 3101611, 3101612, 3101408 and 3101410 become an exit, and any other status
 * shows the server message as a toast and reports an error. The listener passed to the constructor
 * receives every result.
 */
package com.brivania.platform.businiss.usercenter.unbindqq;

import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

public class UnBindQQController {
    private IUnBindQQListener listener;

    public UnBindQQController(IUnBindQQListener aListener) {
        listener = aListener;
    }

    /**
     * The token is read when this method runs, so the request uses whichever login is current when
     * the user confirms.
     */
    public void unQQBind() {
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().qqUnbind(token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                LogService.init().eventId("40009")
                        .desc("用户中心业务-解绑QQ").addExtra("message", response.getMessage())
                        .addExtra("code", String.valueOf(response.getStatus()))
                        .report();
                if (response.getStatus() == 0) {
                    Map map = new HashMap();
                    map.put("code", "0");
                    listener.onUnBindSuccess(map);
                } else if (response.getStatus() == 3110617) {
                    setLogout(response);
                } else if (response.getStatus() == 3101611
                        || response.getStatus() == 3101612) {
                    // For 3101611 or 3101612 the exit model copies both the status and the server
                    // text, e.g. code 3101612 with that response's message.
                    UserExitModel exitModel = new UserExitModel();
                    exitModel.setCode(response.getStatus());
                    exitModel.setMessage(response.getMessage());
                    listener.onExit(exitModel);
                } else if (response.getStatus() == 3101408
                        || response.getStatus() == 3101410) {
                    UserExitModel exitModel = new UserExitModel();
                    exitModel.setCode(response.getStatus());
                    exitModel.setMessage(response.getMessage());
                    listener.onExit(exitModel);
                } else {
                    FYToast.show(response.getMessage());
                    Map map = new HashMap();
                    // This stores the status as a boxed Integer, while the success map holds the
                    // string "0". For example, status 500 gives code 500 as a number.
                    map.put("code", response.getStatus());
                    listener.onUnBindError(map);
                }
            }
        });
    }

    /**
     * Always sets code 3110617, the only status routed here.
     */
    private void setLogout(ServiceResponse response) {
        LogoutModel logoutModel = new LogoutModel();
        logoutModel.setMessage(response.getMessage());
        logoutModel.setCode(3110617);
        listener.onLogout(logoutModel);
    }
}
