/*
 * Sends the WeChat unbind request with the current login token, logs event 40009 with the server
 * message and status, and then calls exactly one listener callback chosen by the status. Status 0
 * goes to success, 3110617 to logout, and 3101611, 3101612, 3101408 and 3101410 to exit. Any other
 * status shows the server message as a toast and goes to the error callback.
 */
package com.brivania.platform.businiss.usercenter.unbindwechat;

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

/**
 *微信解绑
 */
public class UnBindWeChatController {

    /**
     * Receives every outcome; it must be non-null because the response handler calls it without
     * checking.
     */
    private IUnBindWeChatListener listener;


    public UnBindWeChatController(IUnBindWeChatListener listener) {
        this.listener = listener;
    }

    /**
     * 微信解绑
     * eventId:40009
     */
    public void unWxBind() {
        // The token is read when the call is made, so the login model must already be set.
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().wechatUnbind(token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse serviceResponse) {

                // Logging runs before the dispatch, so it happens for every status, success
                // included.
                LogService.init()
                        .eventId("40009")
                        .desc("用户中心业务-解绑微信")
                        .addExtra("message", serviceResponse.getMessage())
                        .addExtra("code", String.valueOf(serviceResponse.getStatus()))
                        .report();

                if (serviceResponse.getStatus() == 0) {
                    Map map = new HashMap();
                    // Success puts the String "0" under "code", while the error branch puts the
                    // Integer status there, so readers of the map must handle both types.
                    map.put("code", "0");
                    listener.onUnBindSuccess(map);
                } else if (serviceResponse.getStatus() == 3110617) {
                    setLogout(serviceResponse);
                } else if (serviceResponse.getStatus() == 3101611 || serviceResponse.getStatus() == 3101612) {
                    UserExitModel exitModel = new UserExitModel();
                    exitModel.setCode(serviceResponse.getStatus());
                    exitModel.setMessage(serviceResponse.getMessage());
                    listener.onExit(exitModel);

                } else if (serviceResponse.getStatus() == 3101408 || serviceResponse.getStatus() == 3101410) {
                    UserExitModel model = new UserExitModel();
                    model.setCode(serviceResponse.getStatus());
                    model.setMessage(serviceResponse.getMessage());
                    listener.onExit(model);
                } else {
                    // The toast is shown before the listener call, so the user sees the server
                    // message even if the listener only re-enables the button.
                    FYToast.show(serviceResponse.getMessage());
                    Map map = new HashMap();
                    map.put("code", serviceResponse.getStatus());
                    listener.onUnBindError(map);
                }

            }
        });
    }


    /**
     * 异常登出
     */
    private void setLogout(ServiceResponse response) {

        LogoutModel logoutModel = new LogoutModel();
        logoutModel.setMessage(response.getMessage());
        // The code is fixed at 3110617 because that is the only status routed to this method.
        logoutModel.setCode(3110617);
        listener.onLogout(logoutModel);
    }

}
