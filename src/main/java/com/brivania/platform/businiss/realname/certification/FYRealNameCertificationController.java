/*
 * Sends the guardian's confirmation of a child's real-name certification and fetches the text
 * shown on the confirmation page, passing each server reply to the IFYRealNameListener given to
 * the constructor. Both requests answer asynchronously through HttpServiceListener callbacks. The
 * "data" payload is decoded with the one Gson instance built in the constructor. Status 0 means
 * success and 3110617 leads to a logout. Some other codes lead to an exit, and realName reports
 * any remaining status as an error together with a 5009 tracking event whose result is "2".
 */
package com.brivania.platform.businiss.realname.certification;

import com.google.gson.Gson;
import com.brivania.platform.businiss.realname.IFYRealNameListener;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.FYPPointReportModel;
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYRealNameCertificationController {
    /**
     * Receives every outcome of both requests; it is fixed at construction, so all callbacks reach
     * the same listener.
     */
    private IFYRealNameListener listener;
    private GsonUtil gsonUtil;
    private Gson gson;

    /**
     * The Gson is taken once from GsonUtil here and reused by both response callbacks.
     */
    public FYRealNameCertificationController(IFYRealNameListener iFYRealNameListener) {
        this.listener = iFYRealNameListener;
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
    }

    /**
     * 孩子的认证实名
     */
    public void realName(){
        // The calls below read tokens directly from these models, so the real-name, guardian and
        // login models must already be stored before realName runs.
        RealNameModel realNameModel = FYModelManager.getInstance().getRealNameModel();
        GuardianModel guardianModel = FYModelManager.getInstance().getGuardianModel();
        String accessToken = FYModelManager.getInstance().getLoginModel().getToken();
        String player_token = realNameModel.getPlayer_token();
        String guardian_token = guardianModel.getGuardian_token();
        HttpService.getInstance().certificationSubmit(accessToken, player_token, guardian_token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse serviceResponse) {
                // Every response is logged under event 40018 with its message and status before
                // any branching, so failures are logged as well.
                LogService.init().desc("监护人认证业务-服务端监护人确认结果")
                    .eventId("40018")
                        .addExtra("message",serviceResponse.getMessage())
                        .addExtra("code",String.valueOf(serviceResponse.getStatus()))
                .report();
                if (serviceResponse.getStatus() == 0) {//成功
                    // String.valueOf turns the data value into text for Gson; a missing value
                    // becomes the text "null".
                    String data = String.valueOf(serviceResponse.getDataValue("data"));
                    GuardianRealNameModel model = gson.fromJson(data, GuardianRealNameModel.class);
                    listener.onGuardianSubmitSuccess(model);
                } else if (serviceResponse.getStatus() == 3110617) {//token失效需要重新登录
                    LogoutModel model = new LogoutModel();
                    // The code is set to the constant rather than copied from the response, though
                    // both are 3110617 on this branch.
                    model.setCode(3110617);
                    model.setMessage(serviceResponse.getMessage());
                    listener.onLogout(model);
                } else if(serviceResponse.getStatus() == 3101611
                        || serviceResponse.getStatus() == 3101612){
                    //退出弹窗的情况处理
                    UserExitModel model = new UserExitModel();
                    // This branch and the next one build the same UserExitModel from the server
                    // status and message and call onExit; only their comments differ.
                    model.setCode(serviceResponse.getStatus());
                    model.setMessage(serviceResponse.getMessage());
                    listener.onExit(model);
                } else if(serviceResponse.getStatus() == 3101408
                        || serviceResponse.getStatus() == 3101410){//提示框
                    UserExitModel model = new UserExitModel();
                    model.setCode(serviceResponse.getStatus());
                    model.setMessage(serviceResponse.getMessage());
                    listener.onExit(model);
                }else {//其他错误码提示
                    // The status is autoboxed to an Integer, which is Serializable, so it fits the
                    // map next to the message string.
                    Map<String,Serializable> map = new HashMap<>();
                    map.put("code",serviceResponse.getStatus());
                    map.put("message",serviceResponse.getMessage());
                    listener.onRealNameError(map);
                    FYToast.show(serviceResponse.getMessage());
                    // Only this fallback branch sends the 5009 result event; the success, logout
                    // and exit branches do not.
                    report5009ResultEventId("2");
                }
            }
        });
    }


    /**
     * 获取监护人认证实名文本
     */
    public void getServiceRealNameText(String pageTag){
        // The fragment passes the page tag "guardian_confirm"; the tag chooses which server text
        // comes back.
        HttpService.getInstance().getTextContent(pageTag, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse serviceResponse) {
                // A status other than 0 or 3110617 produces no callback at all, so the listener is
                // not told about it.
                if(serviceResponse.getStatus() == 0){
                    // Unlike realName, this value is cast rather than converted, so it has to
                    // arrive as a String.
                    String data = (String) serviceResponse.getDataValue("data");
                    RealNameTextModel model = gson.fromJson(data, RealNameTextModel.class);
                    // Only content and children_privacy_url are passed on, keyed by the names the
                    // fragment reads back.
                    Map<String,Serializable> map = new HashMap<>();
                    map.put("content",model.getContent());
                    map.put("children_privacy_url",model.getChildren_privacy_url());
                    listener.onRealNameExtend(map);
                } else if (serviceResponse.getStatus() == 3110617) {
                    //token失效需要重新登录
                    LogoutModel model = new LogoutModel();
                    model.setCode(3110617);
                    model.setMessage(serviceResponse.getMessage());
                    listener.onLogout(model);
                }
            }
        });
    }


    /**
     * 上报5009实名认证结果事件
     */
    private void report5009ResultEventId(String result) {
        // Wraps the result in a JSON object, so "2" becomes the properties string {"result":"2"},
        // and tracks it as event 5009 named idca_result.
        FYPPointReportModel model = new FYPPointReportModel();
        Map<Serializable,Serializable> extra = new HashMap<>();
        extra.put("result",result);
        JSONObject jsonObject = new JSONObject(extra);
        String extraJson = jsonObject.toString();
        model.setEventId("5009");
        model.setEventName("idca_result");
        model.setProperties(extraJson);
        FYPPointReport.getInstance().track(model);
    }

}
