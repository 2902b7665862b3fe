/*
 * Drives phone login. vCodeSend checks the phone length and asks the server for a login code,
 * vcodeVerify checks a typed code and returns a verify token, and moblieLoginAction logs in with
 * the phone and code. Each reply becomes one IFirstLoginListener call. Outcomes other than login
 * success, undo or login error reach onLoginExtend as a map whose type key is sendVcode,
 * PhoneFail, VerifyVcode or VerifyVcodeFail. Gson from GsonUtil parses the data into LoginModel
 * and UndoModel.
 */
package com.brivania.platform.businiss.login.firstlogin;

import android.os.Handler;

import com.google.gson.Gson;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.util.RegexUtils;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstLoginController {
    private GsonUtil gsonUtil;
    private Gson gson;
    private String lastPhone = "";
    /**
     * Holds the model from the latest successful mobile login; each status 0 reply replaces it.
     */
    private LoginModel loginModel;
    private IFirstLoginListener loginListener;

    public FirstLoginController(IFirstLoginListener loginListener) {
        this.loginListener = loginListener;
        this.gsonUtil = new GsonUtil();
        this.gson = gsonUtil.getGson();
    }

    public void moblieLoginAction(String phone, String vcode) {
        HttpService.getInstance().mobileLogin(phone, vcode, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse result) {
                // Event 40005 records the message and code of every login reply before
                // resultLoginAction handles it.
                LogService.init().desc("星云登录业务-手机登录").eventId("40005").
                        addExtra("message", result.getMessage()).addExtra("code", String.valueOf(result.getStatus())).
                        chain("login").
                        report();
                resultLoginAction(result);
            }
        });

    }

    public void vCodeSend(final String phone) {
        String vCodeType = "login";
        // Only the length is checked here: e.g. a 7-character phone fails with PhoneFail, while
        // any value of 11 or more characters goes to the server.
        if (phone.length()<11){
            Map info = new HashMap();
            info.put("type","PhoneFail");
            info.put("msg","手机号错误");
            loginListener.onLoginExtend(info);
            // The toast shows only when the short phone also fails RegexUtils.isMobileSimple;
            // PhoneFail is sent either way.
            if(!RegexUtils.isMobileSimple(phone)){
                FYToast.show("    手机号错误，请输入正确手机号   ");
            }
            return;
        }
        HttpService.getInstance().vcodeSend(phone, vCodeType, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                if(response.getStatus() == 0 ){
                    String dataValue = String.valueOf(response.getDataValue("data"));
                    // Starts empty, so data that fails to parse still leaves optInt able to read
                    // 0, which the next check turns into 60.
                    JSONObject jsonObject=new JSONObject();
                    try {
                        jsonObject = new JSONObject(dataValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int countdown_seconds = jsonObject.optInt("countdown_seconds");
                    // A missing, zero or negative countdown falls back to 60 seconds; e.g.
                    // {"countdown_seconds":90} gives 90 and {} gives 60.
                    if (countdown_seconds<=0){
                        countdown_seconds=60;
                    }
                    Map info = new HashMap();
                    info.put("type","sendVcode");
                    info.put("phone",phone);
                    info.put("secTemp",countdown_seconds);
                    loginListener.onLoginExtend(info);
                }else {
                    Map info = new HashMap();
                    info.put("type","PhoneFail");
                    info.put("msg","手机号错误");
                    loginListener.onLoginExtend(info);
                    // The server message shows 200 ms after PhoneFail is delivered; new Handler()
                    // needs the calling thread to have a Looper.
                    Handler handler = new Handler();//延迟0.2秒toast
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FYToast.show(response.getMessage());
                        }
                    }, 200);

                }

            }
        });
    }


    public void vcodeVerify(String vcode, String mobile) {
        // Codes shorter than 4 characters, e.g. 123, are rejected here with a toast and
        // VerifyVcodeFail, and no request is sent.
        if (vcode.length()<4){
            FYToast.show("验证码输入错误，请重新输入");
            Map info = new HashMap();
            info.put("type", "VerifyVcodeFail");
            info.put("msg","验证码失败");
            loginListener.onLoginExtend(info);
            return;
        }
        // The order differs from this method's parameters: the service takes the mobile, the code
        // type, then the code.
        HttpService.getInstance().vcodeVerify(mobile, "login", vcode, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                resultCodeVerifyAction(response);
            }

        });
    }


    private void resultLoginAction(ServiceResponse response) {
        // Status 0 passes moblielogin as the data tag and sends 5005 login_result with mode 1;
        // 3101611 goes to onUndo; any other status, including 3101612, becomes a LoginFail map for
        // onLoginError plus a toast.
        if (response.getStatus() == 0) {
            String dataValue = String.valueOf(response.getDataValue("data"));
            loginModel = gson.fromJson(dataValue, LoginModel.class);
            loginListener.onLoginSuccess(loginModel, "moblielogin");
            report5005EventId("1");
        } else if(response.getStatus()==3101611) {//处于注销冷静期
            String dataValue = String.valueOf(response.getDataValue("data"));
            UndoModel model = gson.fromJson(dataValue, UndoModel.class);
            loginListener.onUndo(model);
        }else {
            Map info = new HashMap();
            info.put("type", "LoginFail");
            info.put("msg",response.getMessage());
            loginListener.onLoginError(info);
            FYToast.show(response.getMessage());
        }
    }

    private void resultCodeVerifyAction(ServiceResponse response) {
        if (response.getStatus() == 0) {
            String dataValue = String.valueOf(response.getDataValue("data"));
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(dataValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A status 0 reply whose data does not parse as a JSON object still counts as failure,
            // but shows no toast.
            if (jsonObject==null){
                Map info = new HashMap();
                info.put("type", "VerifyVcodeFail");
                info.put("msg","验证码失败");
                loginListener.onLoginExtend(info);
                return;
            }
            // optString gives an empty token when the key is absent, and that empty token is still
            // sent as VerifyVcode.
            String verify_token = jsonObject.optString("verify_token");
            Map info = new HashMap();
            info.put("type", "VerifyVcode");
            info.put("verifyToken",verify_token);
            loginListener.onLoginExtend(info);
        }else {
            Map info = new HashMap();
            info.put("type", "VerifyVcodeFail");
            info.put("msg","验证码失败");
            loginListener.onLoginExtend(info);
            FYToast.show(response.getMessage());
        }
    }

    /**
     * Properties become a string such as {"mode":"1"} before tracking.
     */
    private void report5005EventId(String mode) {
        FYPPointReportModel model = new FYPPointReportModel();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("mode",mode);
        JSONObject jsonObject=new JSONObject(properties);
        String propertiesStr = jsonObject.toString();
        model.setEventId("5005");
        model.setEventName("login_result");
        model.setProperties(propertiesStr);
        FYPPointReport.getInstance().track(model);
    }
}
