/*
 * Validates a guardian's name and ID number, sends them with the stored login token to the
 * guardian certification service, and turns the response status into a call on the
 * IFYRealNameListener passed to the constructor. A second request fetches notice text by key and
 * passes its content and help link to the same listener. Both requests return through
 * HttpServiceListener callbacks. Both share the Gson instance for parsing the JSON payload, so the
 * listener is the only path by which results leave this class.
 */
package com.brivania.platform.businiss.realname.loginparentrealname;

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

public class FYLoginParentRealNameController {

    /**
     * Receives every outcome of both requests: errors, success, logout, exit and the notice text.
     */
    private IFYRealNameListener listener;
    private GsonUtil gsonUtil;
    private Gson gson;
    public FYLoginParentRealNameController(IFYRealNameListener listener) {

        this.listener=listener;
        gsonUtil=new GsonUtil();
        gson=gsonUtil.getGson();
    }
    /**
     * Empty-input checks run before any network call and report through onRealNameError with code
     * -1, so the caller hears back the same way for local and server errors.
     */
    public void realName(String name,String code){
        if(name.length()<=0){
            Map map=new HashMap();
            map.put("code",-1);
            map.put("message","请输入正确的姓名");
            listener.onRealNameError(map);
            return;
        }

        if(code.length()<=0){
            Map map=new HashMap();
            map.put("code",-1);
            map.put("message","请输入正确的身份证号");
            listener.onRealNameError(map);
            return;
        }

        // The token is read at call time, so a login must already have filled the login model.
        String token=FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().certificationGuardian(name, code, token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                // Every response is logged with its status and message before the branch below
                // decides which callback fires.
                LogService
                        .init()
                        .desc("监护人认证业务-实名认证服务端结果返回")
                        .eventId("40018")
                        .addExtra("message",response.getMessage())
                        .addExtra("code",String.valueOf(response.getStatus()))
                        .report();
                // Status 0 means success: the data value is stringified with String.valueOf and
                // parsed into a GuardianModel.
                if(response.getStatus() ==0){
                    String data=String.valueOf(response.getDataValue("data"));
                    GuardianModel guardianModel=gson.fromJson(data,GuardianModel.class);
                    listener.onGuardianRealNameSuccess(guardianModel);

                }
                else if(response.getStatus() ==3110617){
                    // Status 3110617 is passed on as a LogoutModel whose code is this fixed number
                    // rather than the response status.
                    LogoutModel logoutModel=new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(response.getMessage());
                    listener.onLogout(logoutModel);

                }else if(response.getStatus() ==3101611 || response.getStatus() ==3101612){


                    // Statuses 3101611 and 3101612, like 3101408 and 3101410 below, all end in
                    // onExit with the real status copied in.
                    UserExitModel model=new UserExitModel();
                    model.setCode(response.getStatus());
                    model.setMessage(response.getMessage());
                    listener.onExit(model);
                } else if(response.getStatus() ==3101408 || response.getStatus() ==3101410 ){
                    UserExitModel model=new UserExitModel();
                    model.setCode(response.getStatus());
                    model.setMessage(response.getMessage());
                    listener.onExit(model);
                }
                else

                {
                    // Any other status is reported as an error map with the server's code and
                    // message, and the message is also shown as a toast.
                    Map map = new HashMap();
                    map.put("code", response.getStatus());
                    map.put("message", response.getMessage());
                    listener.onRealNameError(map);
                    FYToast.show(response.getMessage());

                }
            }
        });
    }



    /**
     * Only status 0 and 3110617 are handled; any other status ends without a callback, so the
     * listener may never hear back.
     */
    public void getServiceRealNameText(String key){
        HttpService.getInstance().getTextContent(key, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {

                if(response.getStatus() ==0) {
                    // The cast assumes the data value is a String; any other type would throw
                    // ClassCastException inside the callback.
                    String data=(String)response.getDataValue("data");
                    RealNameTextModel model=gson.fromJson(data,RealNameTextModel.class);
                    Map map=new HashMap();
                    map.put("content",model.getContent());
                    map.put("problem_url",model.getProblem_url());
                    listener.onRealNameExtend(map);
                }
                else if(response.getStatus() ==3110617){
                    LogoutModel logoutModel=new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(response.getMessage());
                    listener.onLogout(logoutModel);

                }
            }
        });
    }
}
