/*
 * Sends the unbind request with the signed-in user's token and turns the response status into one
 * listener callback. doUnbind reads the token, calls the HTTP service and logs the message and
 * status. It then dispatches: 0 goes to onUnBindSuccess, 3110617 to onLogoutSuccess through
 * setLogout, and four listed statuses to onExit. Any other status shows a toast and goes to
 * onUnBindError. The listener is fixed at construction and shared by every call.
 */
package com.brivania.platform.businiss.usercenter.unbinddouyin;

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

public class UnBindDouyinController {


    /**
     * Must be non-null, because every branch of the response handler calls it without a check.
     */
    private IUnBindDouyinListener listener;

    public UnBindDouyinController(IUnBindDouyinListener listener){
        this.listener=listener;
    }

    public void doUnbind(){
        // The token is read on each call, so the one in effect when the user confirms is the one
        // sent.
        String token=FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().douyinUnbind(token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse serviceResponse) {
                // Logged before dispatch, so every response, failures included, is recorded with
                // its message and status.
                LogService.init().eventId("40009").desc("用户中心业务-解绑抖音").addExtra("message",serviceResponse.getMessage()).addExtra("code",String.valueOf(serviceResponse.getStatus())).report();
            /*
            * 按返回状态码分发结果
            * */
                if(serviceResponse.getStatus()==0){
                    // On success the listener gets only code "0" as a string, in a new map built
                    // for each response.
                    final Map data=new HashMap();
                    data.put("code","0");
                    listener.onUnBindSuccess(data);
                }else if (serviceResponse.getStatus()==3110617){
                        setLogout(serviceResponse);
                }else if (serviceResponse.getStatus()==3101611||serviceResponse.getStatus()==3101612){
                    // This branch and the next build the same model from the response status and
                    // message.
                    UserExitModel exitModel=new UserExitModel();
                    exitModel.setCode(serviceResponse.getStatus());
                    exitModel.setMessage(serviceResponse.getMessage());
                    listener.onExit(exitModel);
                }
                else if (serviceResponse.getStatus()==3101408||serviceResponse.getStatus()==3101410){
                    UserExitModel exitModel=new UserExitModel();
                    exitModel.setCode(serviceResponse.getStatus());
                    exitModel.setMessage(serviceResponse.getMessage());
                    listener.onExit(exitModel);
                } else{
                    // The error path shows the message here; the listener receives it too.
                    FYToast.show(serviceResponse.getMessage());
                    listener.onUnBindError(serviceResponse.getMessage());
                }

            }
        });
    }


    private void setLogout(ServiceResponse serviceResponse){
        LogoutModel logoutModel=new LogoutModel();
        logoutModel.setMessage(serviceResponse.getMessage());
        // The code is set from the constant, not the response, and it equals the only status that
        // leads here.
        logoutModel.setCode(3110617);
        listener.onLogoutSuccess(logoutModel);
    }
}
