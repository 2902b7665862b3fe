/*
 * Submits a guardian's consent to real-name certification and fetches the text shown on the
 * consent page, turning each server reply into a call on the listener. realName reads three tokens
 * from the FYModelManager singleton and posts them with certificationSubmit. Its callback logs
 * event 40008 and then branches on the reply status. getServiceRealNameText fetches text content
 * for a given type and passes its content and privacy URL on through onRealNameExtend. Both
 * requests deliver results through the same listener given to the constructor, and both parse with
 * the one Gson instance built there.
 */
package com.brivania.platform.businiss.usercenter.realname.certification;

import com.google.gson.Gson;
import com.brivania.platform.businiss.usercenter.realname.IUserCenterRealNameListener;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.GuardianModel;
import com.brivania.platform.model.GuardianRealNameModel;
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

public class FYUserCenterRealNameCertificationController {
    /**
     * This listener receives every outcome of both requests and is set only once, in the
     * constructor.
     */
    private IUserCenterRealNameListener listener;
    private GsonUtil gsonUtil;
    private Gson gson;

    public FYUserCenterRealNameCertificationController(IUserCenterRealNameListener listener) {
        this.listener = listener;
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
    }

    public void realName() {
        RealNameModel realNameModel = FYModelManager.getInstance().getRealNameModel();
        GuardianModel guardianModel = FYModelManager.getInstance().getGuardianModel();
        // The login, real-name and guardian models must all be present in the manager before this
        // runs, because each one is dereferenced here without a null check.
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        String player_token = realNameModel.getPlayer_token();
        String guardian_token = guardianModel.getGuardian_token();
        HttpService.getInstance().certificationSubmit(token,player_token,guardian_token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse serviceResponse) {
                // The event is logged before the status is examined, so every reply is reported
                // whatever its code.
                LogService.init()
                        .desc("监护人认证业务-确认服务端结果返回")
                        .eventId("40008")
                        .addExtra("message", serviceResponse.getMessage())
                        .addExtra("code", String.valueOf(serviceResponse.getStatus()))
                        .report();
                if (0 == serviceResponse.getStatus()){
                    // String.valueOf turns a missing data value into the text "null" instead of
                    // throwing, and that text is then handed to Gson.
                    String data = String.valueOf(serviceResponse.getDataValue("data"));
                    GuardianRealNameModel guardianRealNameModel = gson.fromJson(data,GuardianRealNameModel.class);
                    listener.onGuardianSubmitSuccess(guardianRealNameModel);
                }else if (3110617 == serviceResponse.getStatus()){
                    // The logout model always carries the fixed code 3110617 together with the
                    // server's message.
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(serviceResponse.getMessage());
                    listener.onLogout(logoutModel) ;
                }
                else if (3101611 == serviceResponse.getStatus() ||
                        3101612 == serviceResponse.getStatus()){
                    // Both this pair of statuses and the next pair end in onExit with the reply's
                    // own status and message, so the listener can tell them apart only by the
                    // code.
                    UserExitModel model = new UserExitModel();
                    model.setCode(serviceResponse.getStatus());
                    model.setMessage(serviceResponse.getMessage());
                    listener.onExit(model);
                }
                else if (3101408 == serviceResponse.getStatus() ||
                        3101410 == serviceResponse.getStatus()){
                    UserExitModel model = new UserExitModel();
                    model.setCode(serviceResponse.getStatus());
                    model.setMessage(serviceResponse.getMessage());
                    listener.onExit(model);
                }
                else {
                    // Any other status, including codes not listed above, reaches the listener as
                    // a raw map holding the integer code and the message, and the message is also
                    // shown as a toast.
                    Map map = new HashMap<>();
                    map.put("code",serviceResponse.getStatus());
                    map.put("message",serviceResponse.getMessage());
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
                // Only status 0 and 3110617 are handled here, so a reply with any other status
                // produces no callback at all.
                if (0 == serviceResponse.getStatus()){
                    // Unlike realName, this casts the data value directly, so it must already be a
                    // String or a ClassCastException is thrown.
                    String data = (String) serviceResponse.getDataValue("data");
                    RealNameTextModel realNameTextModel= gson.fromJson(data, RealNameTextModel.class);
                    Map map = new HashMap<>();
                    // These two keys are the ones onRealNameExtend in the fragment reads back.
                    map.put("content",realNameTextModel.getContent());
                    map.put("children_privacy_url",realNameTextModel.getChildren_privacy_url());
                    listener.onRealNameExtend(map);

                }else if (3110617 == serviceResponse.getStatus()){
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(serviceResponse.getMessage());
                    listener.onLogout(logoutModel) ;
                }
            }
        });
    }


}
