/*
 * Runs the phone-binding requests and turns server replies into listener callbacks. The expected
 * sequence starts with checkBind, which on success asks the listener to open a code dialog through
 * onBindExtend with type sendVcode. Next comes vcodeVerify, whose success returns a verify token
 * as type VerifyVcode. Last is moblieBindAction with that token, whose reply ends in
 * onBindSuccess, onBindError, onLogout or onExit. Step outcomes travel as maps keyed by "type",
 * and the controller holds no state beyond the listener.
 */
package com.brivania.platform.businiss.usercenter.bindphone;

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

/**
 * 手机绑定
 */

public class BindPhoneController {
    private IBindPhoneListener listener;

    public BindPhoneController(IBindPhoneListener listener) {
        this.listener = listener;
    }

    /**
     * 手机号绑定
     *
     * @param phone
     * @param verifyToken
     */
    public void moblieBindAction(String phone, String verifyToken) {
        // The login token is read from FYModelManager on each call rather than stored in the
        // controller.
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().mobileBind(phone, token, verifyToken, new HttpServiceListener() {

            @Override
            public void result(ServiceResponse response) {

                LogService.init().eventId("40010").desc("手机绑定业务-服务端返回绑定结果").addExtra("message", response.getMessage()).addExtra("code", String.valueOf(response.getStatus())).report();
                resultBindAction(response);
            }
        });
    }

    /**
     * 检查手机号长度并通知弹出验证码框
     *
     * @param phone
     */
    private void vCodeSend(String phone) {
        // Only the length is checked, so any string of 11 or more characters passes; e.g. a
        // 10-character entry gets type PhoneFail and no dialog is requested.
        if (phone.length() < 11) {
            Map maps = new HashMap<>();
            maps.put("type", "PhoneFail");
            maps.put("msg", "手机号错误");
            listener.onBindExtend(maps);
            return;
        }
        Map maps = new HashMap<>();
        maps.put("type", "sendVcode");
        maps.put("phone", phone);
        //弹框
        listener.onBindExtend(maps);
    }

    /**
     * 检查手机号
     */
    public void checkBind(final String phone) {
        // Short input shows a toast and reports PhoneFail without calling the server;
        // BindPhoneFragment also checks the number with RegexUtils before it gets here.
        if (phone.length() < 11) {
            FYToast.show("请输入手机号");
            Map maps = new HashMap<>();
            maps.put("type", "PhoneFail");
            maps.put("msg", "手机号错误");
            listener.onBindExtend(maps);
            return;
        }
        String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().moblieCheckBind(phone, token, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                LogService.init().eventId("40010").desc("手机绑定业务-检查手机绑定服务端返回结果").addExtra("message", response.getMessage()).addExtra("code", String.valueOf(response.getStatus())).report();

                // Status 0 moves on to the code step, and 3110617 goes to onLogout. Statuses
                // 3101611, 3101612, 3101408 and 3101410 all go to onExit with the code and message
                // copied. Any other status shows the server message as a toast and reports
                // PhoneFail.
                if (response.getStatus() == 0) {
                    vCodeSend(phone);
                } else if (response.getStatus() == 3110617) {
                    setLogout(response);
                    //账号已注销模型
                } else if (response.getStatus() == 3101611 || response.getStatus() == 3101612) {
                    UserExitModel userExitModel = new UserExitModel();
                    userExitModel.setCode(response.getStatus());
                    userExitModel.setMessage(response.getMessage());
                    listener.onExit(userExitModel);
                } else if (response.getStatus() == 3101408 || response.getStatus() == 3101410) {
                    UserExitModel userExitModel = new UserExitModel();
                    userExitModel.setCode(response.getStatus());
                    userExitModel.setMessage(response.getMessage());
                    listener.onExit(userExitModel);
                } else {
                    FYToast.show(response.getMessage());
                    Map maps = new HashMap<>();
                    maps.put("type", "PhoneFail");
                    maps.put("msg", response.getMessage());
                    listener.onBindExtend(maps);
                }
            }
        });
    }

    /**
     * 验证码验证
     */
    public void vcodeVerify(final String phone, String vcode) {
        // A null code skips this check and goes to the server; a non-null code shorter than 4
        // characters, e.g. "123", fails locally with VerifyVcodeFail.
        if (vcode != null && vcode.length() < 4) {
            FYToast.show("验证码输入错误，请重新输入");
            Map maps = new HashMap<>();
            maps.put("type", "VerifyVcodeFail");
            maps.put("msg", "验证码失败");
            listener.onBindExtend(maps);
            return;
        }

        HttpService.getInstance().vcodeVerify(phone, "bind", vcode, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                resultCodeVerifyAction(response);
            }
        });
    }

    /**
     * 绑定结果回调
     *
     * @param response
     */
    private void resultBindAction(ServiceResponse response) {
        // Every non-success branch also tells FYCallBackActionManager that the bind failed. Unlike
        // in checkBind, 3101408 and 3101410 are not exit codes here and fall to the generic error
        // branch.
        if (response.getStatus() == 0) {
            HashMap map = new HashMap<>();
            listener.onBindSuccess(map);
        } else if (response.getStatus() == 3110617) {
            setLogout(response);
            FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
        } else if (response.getStatus() == 3101611 || response.getStatus() == 3101612) {
            UserExitModel userExitModel = new UserExitModel();
            userExitModel.setCode(response.getStatus());
            userExitModel.setMessage(response.getMessage());
            listener.onExit(userExitModel);
            FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
        } else {
            HashMap map = new HashMap<>();
            map.put("type", "BindinFail");
            map.put("msg", response.getMessage());
            listener.onBindError(map);
            FYToast.show(response.getMessage());
            FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
        }
    }

    /**
     * 验证验证码
     *
     * @param response
     */
    private void resultCodeVerifyAction(ServiceResponse response) {
        if (response.getStatus() == 0) {
            // String.valueOf turns a missing data value into the text "null", which the JSON
            // parser rejects, so a missing payload and a malformed one both end in the dataJson ==
            // null branch.
            String data = String.valueOf(response.getDataValue("data"));
            JSONObject dataJson = null;
            try {
                dataJson = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (dataJson == null) {
                Map maps = new HashMap<>();
                maps.put("type", "VerifyVcodeFail");
                maps.put("msg", "验证码失败");
                //弹框
                listener.onBindExtend(maps);
                return;
            }
            // optString yields an empty string when verify_token is absent, and that empty token
            // is still passed on as a success.
            String verify_token = dataJson.optString("verify_token");
            Map maps = new HashMap<>();
            maps.put("type", "VerifyVcode");
            maps.put("verifyToken", verify_token);
            //弹框
            listener.onBindExtend(maps);

        } else {
            Map maps = new HashMap<>();
            maps.put("type", "VerifyVcodeFail");
            maps.put("msg", "验证码失败");
            //弹框
            listener.onBindExtend(maps);
            FYToast.show(response.getMessage());
        }
    }

    //设置回调账号注销模型
    private void setLogout(ServiceResponse response) {
        LogoutModel model = new LogoutModel();
        model.setMessage(response.getMessage());
        // The code is fixed at 3110617 whatever the response holds, since only that status leads
        // here.
        model.setCode(3110617);
        listener.onLogout(model);
    }
}
