/*
 * Runs the server side of rebinding the account's phone number in three requests, passing each
 * outcome to an IReBindPhoneListener. checkBind validates the new number with the server, and a
 * pass emits a "sendVcode" extension map. vcodeVerify checks the code the user entered, and a pass
 * emits "VerifyVcode" carrying a verify token. moblieReBindAction sends that token with the unbind
 * token to finish the rebind. Each server callback is logged under event 40010 before it is
 * routed, and the session token is read from FYModelManager at request time.
 */
package com.brivania.platform.businiss.usercenter.rebind;

import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReBindPhoneController {


    /**
     * Receives every result; it is used without a null check, so the constructor must be given a
     * non-null listener.
     */
    private IReBindPhoneListener listener;

    public ReBindPhoneController(IReBindPhoneListener listener) {
        this.listener = listener;
    }

    /**
     * Last step: verifyToken is the value delivered in the "VerifyVcode" map, and unbindToken
     * comes from the caller's page arguments.
     */
    public void moblieReBindAction(String phone, String verifyToken, String unbindToken) {
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().mobileReBind(phone, token, verifyToken, unbindToken, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                LogService.init().eventId("40010").desc("手机绑定业务-手机换绑服务端返回结果").
                        addExtra("message", response.getMessage()).
                        addExtra("code", String.valueOf(response.getStatus())).
                        report();
                resultReBindAction(response);
            }
        });
    }

    /**
     * Sends no SMS itself; the "sendVcode" map asks the listener to open the code-entry dialog,
     * which handles sending. A value such as "1380013" (7 chars) is reported as PhoneFail instead.
     */
    private void vCodeSend(String mobile) {
        if (mobile.length() < 11) {
            Map map = new HashMap();
            map.put("type", "PhoneFail");
            map.put("msg", "手机号错误");
            listener.onBindExtend(map);
            return;
        }
        Map map = new HashMap();
        map.put("type", "sendVcode");
        map.put("phone", mobile);
        listener.onBindExtend(map);
    }

    /**
     * Only the length is checked here, so any value of 11 or more characters, e.g. a 12-digit
     * string, goes to the server.
     */
    public void checkBind(String mobile) {
        if (mobile.length() < 11) {
            FYToast.show("请输入手机号");
            Map map = new HashMap();
            map.put("type", "PhoneFail");
            map.put("msg", "手机号错误");
            listener.onBindExtend(map);
            return;
        }
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().moblieCheckBind(mobile, token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                LogService.init().eventId("40010").desc("手机绑定业务-检查换绑手机服务端返回结果").
                        addExtra("message", response.getMessage()).
                        addExtra("code", String.valueOf(response.getStatus())).
                        report();
                // Status 0 continues to code entry; 3110617 becomes a logout; the two listed pairs
                // both become exit models carrying the server's code and message; any other status
                // toasts the server message and reports PhoneFail.
                if (response.getStatus() == 0) {
                    vCodeSend(mobile);
                } else if (response.getStatus() == 3110617) {
                    setLogout(response);
                } else if (response.getStatus() == 3101611 || response.getStatus() == 3101612) {
                    UserExitModel model = new UserExitModel();
                    model.setCode(response.getStatus());
                    model.setMessage(response.getMessage());
                    listener.onExit(model);
                } else if (response.getStatus() == 3101408 || response.getStatus() == 3101410) {
                    UserExitModel model = new UserExitModel();
                    model.setCode(response.getStatus());
                    model.setMessage(response.getMessage());
                    listener.onExit(model);
                } else {
                    FYToast.show(response.getMessage());
                    Map map = new HashMap();
                    map.put("type", "PhoneFail");
                    map.put("msg", response.getMessage());
                    listener.onBindExtend(map);
                }
            }
        });

    }


    /**
     * A code under 4 characters fails locally without contacting the server.
     */
    public void vcodeVerify(String mobile, String vcode) {
        if (vcode.length() < 4) {
            FYToast.show("验证码输入错误，请重新输入");
            Map map = new HashMap();
            map.put("type", "VerifyVcodeFail");
            map.put("msg", "验证码失败");
            listener.onBindExtend(map);
            return;
        }
        // "rebind" is sent as the verification scene; the response is interpreted by
        // resultCodeVerifyAction.
        HttpService.getInstance().vcodeVerify(mobile, "rebind", vcode, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                resultCodeVerifyAction(response);
            }
        });
    }


    /**
     * Success passes an empty map; every non-success branch notifies the listener first and then
     * records the failure message through FYCallBackActionManager.setBindFail.
     */
    private void resultReBindAction(ServiceResponse response) {
        if (response.getStatus() == 0) {
            HashMap map = new HashMap();
            listener.onBindSuccess(map);
        } else if (response.getStatus() == 3110617) {
            setLogout(response);
            FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
        } else if (response.getStatus() == 3101611 || response.getStatus() == 3101612) {
            UserExitModel model = new UserExitModel();
            model.setCode(response.getStatus());
            model.setMessage(response.getMessage());
            listener.onExit(model);
            FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
        } else {
            Map map = new HashMap();
            map.put("type", "BindinFail");
            map.put("msg", response.getMessage());
            listener.onBindError(map);
            FYToast.show(response.getMessage());
            FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
        }
    }

    private void resultCodeVerifyAction(ServiceResponse response) {
        if (response.getStatus() == 0) {
            // A null data value becomes the text "null", which is not a JSON object, so parsing
            // throws, object stays null and the failure map is sent.
            String jsonData = String.valueOf(response.getDataValue("data"));
            JSONObject object = null;
            try {
                object = new JSONObject(jsonData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object == null) {
                Map map = new HashMap();
                map.put("type", "VerifyVcodeFail");
                map.put("msg", "验证码失败");
                listener.onBindExtend(map);
                return;
            }
            // optString yields an empty string when "verify_token" is missing, and that empty
            // token is still forwarded as a success.
            String verifyToken = object.optString("verify_token");
            Map map = new HashMap();
            map.put("type", "VerifyVcode");
            map.put("verifyToken", verifyToken);
            listener.onBindExtend(map);
        } else {
            // The listener gets a fixed failure message while the toast shows the server's own
            // message.
            Map map = new HashMap();
            map.put("type", "VerifyVcodeFail");
            map.put("msg", "验证码失败");
            listener.onBindExtend(map);
            FYToast.show(response.getMessage());
        }
    }

    /**
     * The code is fixed to 3110617 rather than copied from the response; both callers only reach
     * this on that status.
     */
    private void setLogout(ServiceResponse response) {
        LogoutModel model = new LogoutModel();
        model.setMessage(response.getMessage());
        model.setCode(3110617);
        listener.onLogout(model);
    }

}
