/*
 * Receives the WeChat SDK's authorization result and turns it into either a WeChat login or a
 * WeChat account bind through the platform's HTTP service. onCreate hands the launching intent to
 * the shared WeChat API so the SDK calls onResp, and then builds an IWeChatListener that passes
 * each outcome on to manager singletons. On success onResp routes the authorization code by the
 * response's state: WECHATLOGIN goes to wxLogin, and WECHATBIND goes to wxCheckBind, which calls
 * wxBind only when the check returns status 0. Each server reply is logged and passed to the
 * listener, and bind and login results are also tracked as point-report events.
 */
package com.brivania.platform.businiss.wechat;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.base.BaseActivity;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.FYPHistoryActivityManager;
import com.brivania.platform.manager.FYPLoginActivityManager;
import com.brivania.platform.manager.FYPShanYanManager;
import com.brivania.platform.manager.FYPUserActivityManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.brivania.platform.widget.FYToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYWeChatActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Assigned in onCreate. The HTTP callbacks in wxLogin, wxCheckBind and wxBind call it without
     * a null check.
     */
    private IWeChatListener listener;

    @Override
    public void managerPage(Bundle savedInstanceState) {
        super.managerPage(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        // Looks the layout up at runtime by the resource name fy_wechat_login.
        return FYResUtils.getLayoutId("fy_wechat_login");
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With this activity as the handler, the SDK parses the intent and dispatches it to onReq
        // or onResp.
        FYPlatform.getInstance().getWXApi().handleIntent(this.getIntent(), this);
        listener = new IWeChatListener() {
            // The map argument is not read. The user page's listener gets a fresh empty map, so it
            // only learns that a bind happened, while the success flag is stored through
            // FYCallBackActionManager.
            @Override
            public void onBindSuccess(Map map) {
                FYToast.show("绑定成功");
                FYCallBackActionManager.getInstance().setBindSuccess();
                if (FYPUserActivityManager.getInstance().getListener() != null) {
                    Map<String, Object> result = new HashMap<>();
                    FYPUserActivityManager.getInstance().getListener().result(result);
                }
            }

            // Left empty, so for a bind error the only effects are the toast and the setBindFail
            // call made by the callers.
            @Override
            public void onBindError(String errMsg) {
            }

            @Override
            public void onBindCancel(String errMsg) {

            }

            // The exit model is not read. Only the user page's listener is notified, and the
            // callers record the bind failure themselves.
            @Override
            public void onExit(UserExitModel model) {
                if (FYPUserActivityManager.getInstance().getListener() != null) {
                    Map<String, Object> result = new HashMap<>();
                    FYPUserActivityManager.getInstance().getListener().result(result);
                }
            }

            // Login info is stored first, so it is in place when the auth page closes and the
            // login and history pages are told. Each page is told only if it has registered a
            // listener.
            @Override
            public void onLoginSuccess(LoginModel model, String loginType) {
                FYCallBackActionManager.getInstance().setLoginSuccessInfo(model, loginType);
                FYPShanYanManager.getInstance().finishAuthActivity();
                if (FYPLoginActivityManager.getInstance().getListener() != null) {
                    Map<String, Object> result = new HashMap<>();
                    FYPLoginActivityManager.getInstance().getListener().result(result);
                }
                if (FYPHistoryActivityManager.getInstance().getListener() != null) {
                    Map<String, Object> result = new HashMap<>();
                    FYPHistoryActivityManager.getInstance().getListener().result(result);
                }
            }

            @Override
            public void onLoginExtend(Map map) {

            }

            // Does nothing, so the toast shown in wxLogin is the only feedback for a failed login.
            @Override
            public void onLoginError(Map map) {

            }

            // onResp's cancel branch does not call this. It only toasts, logs and finishes.
            @Override
            public void onLoginCancel(String loginType) {

            }

            // Reached from wxCheckBind's 3110617 branch. The user page's logout hook runs before
            // the server message is toasted and the platform session is cleared.
            @Override
            public void onLogoutSuccess(LogoutModel model) {
                if (FYPUserActivityManager.getInstance().getListener() != null) {
                    FYPUserActivityManager.getInstance().getListener().logout();
                }
                FYToast.show(model.getMessage());
                FYPlatform.getInstance().logout();
            }

            // Reached when wxLogin gets status 3101611. It closes and notifies the same pages as
            // onLoginSuccess but stores no login info, and then hands the undo model to a dialog
            // tagged wechatlogin.
            @Override
            public void onUndo(UndoModel model) {
                FYPShanYanManager.getInstance().finishAuthActivity();
                if (FYPLoginActivityManager.getInstance().getListener() != null) {
                    Map<String, Object> result = new HashMap<>();
                    FYPLoginActivityManager.getInstance().getListener().result(result);
                }
                if (FYPHistoryActivityManager.getInstance().getListener() != null) {
                    Map<String, Object> result = new HashMap<>();
                    FYPHistoryActivityManager.getInstance().getListener().result(result);
                }
                NavigaterUtil.doLoginUndoDialog(model, "wechatlogin");
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests coming from WeChat are ignored. Only responses are handled.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {

            case BaseResp.ErrCode.ERR_OK:
                LogService.init().eventId("40016").desc("第三方授权情况-微信授权成功")
                        .addExtra("errCode", String.valueOf(resp.errCode))
                        .report();
                Bundle b = new Bundle();
                resp.toBundle(b);
                // Reading code and state needs the SendAuth.Resp subtype. The cast is made only in
                // the success branch.
                SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                // This is the authorization code from WeChat.
                String authorizationCode = sendResp.code;
                // The state comes back as it was set on the outgoing auth request. Any other state
                // starts no request, and the activity just finishes.
                if ("WECHATBIND".equals(sendResp.state)) {
                    wxCheckBind(authorizationCode);
                } else if ("WECHATLOGIN".equals(sendResp.state)) {
                    wxLogin(authorizationCode);
                }
                // The activity closes without waiting for the HTTP reply. Results arrive later
                // through the listener and the manager singletons.
                this.finish();
                break;
            // Cancelling a bind records a binding failure ("0"); cancelling a login does not.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp instanceof SendAuth.Resp && "WECHATBIND".equals(((SendAuth.Resp) resp).state)) {
                    report5017EventId("0");
                }
                FYToast.show("取消授权");
                LogService.init().eventId("40016").desc("第三方授权情况-微信取消授权")
                        .addExtra("errCode", String.valueOf(resp.errCode))
                        .report();
                this.finish();
                break;
            // A denied authorization and any other error code are logged the same way, with the
            // errStr cleared of null, and neither shows a toast.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                LogService.init().eventId("40016").desc("第三方授权情况-微信授权失败")
                        .addExtra("errCode", String.valueOf(resp.errCode))
                        .addJsonExtra("errStr", FYStringUtils.clearNull(resp.errStr))
                        .report();
                this.finish();
                break;
            default:
                LogService.init().eventId("40016").desc("第三方授权情况-微信授权失败")
                        .addExtra("errCode", String.valueOf(resp.errCode))
                        .addJsonExtra("errStr", FYStringUtils.clearNull(resp.errStr))
                        .report();
                this.finish();
                break;
        }
    }

    /**
     * Exchanges the code for a login and branches on the status. 0 parses data into a LoginModel,
     * 3101611 parses it into an UndoModel, and any other status toasts the message and builds an
     * error map.
     */
    public void wxLogin(String authorizationCode) {
        HttpService.getInstance().wechatLogin(authorizationCode, new HttpServiceListener() {
            public void result(ServiceResponse response) {
                LogService.init().eventId("40017").desc("三方登录业务-微信登录")
                        .addExtra("message", response.getMessage())
                        .chain("login")
                        .addExtra("code", String.valueOf(response.getStatus()))
                        .report();
                if (response.getStatus() == 0) {
                    // The data value is turned into a string with String.valueOf before Gson
                    // parses it, so it must stringify as JSON for the model to fill.
                    String dataJson = String.valueOf(response.getDataValue("data"));
                    LoginModel loginModel = new GsonUtil().getGson().fromJson(dataJson, LoginModel.class);
                    listener.onLoginSuccess(loginModel, "wechatlogin");
                    // Tracked only after the listener has handled the success, with mode 2.
                    report5005EventId("2");
                } else if (response.getStatus() == 3101611) {

                    String dataJson = String.valueOf(response.getDataValue("data"));
                    UndoModel undoModel = new GsonUtil().getGson().fromJson(dataJson, UndoModel.class);
                    listener.onUndo(undoModel);

                } else {
                    // For example, status 42 with message "bad" gives the map code=42, result=bad.
                    // The code is stored as a string.
                    int code = response.getStatus();
                    String result = response.getMessage();
                    FYToast.show(result);
                    Map<String, String> map = new HashMap<>();
                    map.put("code", String.valueOf(code));
                    map.put("result", result);
                    listener.onLoginError(map);
                }
            }
        });
    }

    /**
     * First step of binding. The token is read once and reused for wxBind, so a login model must
     * already exist when a bind starts.
     */
    public void wxCheckBind(final String authorizationCode) {
        final String token = FYModelManager.getInstance().getLoginModel().getToken();
        HttpService.getInstance().wechatCheckBind(authorizationCode, token, new HttpServiceListener() {
            public void result(ServiceResponse response) {
                LogService.init().eventId("40011").desc("第三方绑定业务-微信检查绑定")
                        .addExtra("message", response.getMessage())
                        .addExtra("code", String.valueOf(response.getStatus()))
                        .report();
                // Only status 0 goes on to the real bind, using the same code and token.
                if (response.getStatus() == 0) {
                    wxBind(authorizationCode, token);
                } else if (response.getStatus() == 3110617) {
                    // Records a failed binding event, then runs the logout path with this status
                    // and the server message, and then stores the bind failure.
                    report5017EventId("0");
                    LogoutModel logoutModel = new LogoutModel();
                    logoutModel.setCode(3110617);
                    logoutModel.setMessage(response.getMessage());
                    listener.onLogoutSuccess(logoutModel);
                    FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
                } else if (response.getStatus() == 3101611 || response.getStatus() == 3101612) {
                    // 3101611 and 3101612 take the exit path and also record a failed binding
                    // event.
                    report5017EventId("0");
                    UserExitModel userExitModel = new UserExitModel();
                    userExitModel.setCode(response.getStatus());
                    userExitModel.setMessage(response.getMessage());
                    listener.onExit(userExitModel);
                    FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
                } else if (response.getStatus() == 3101408 || response.getStatus() == 3101410) {
                    // 3101408 and 3101410 take the same exit path but track no
                    // binding_change_result event.
                    UserExitModel userExitModel = new UserExitModel();
                    userExitModel.setCode(response.getStatus());
                    userExitModel.setMessage(response.getMessage());
                    listener.onExit(userExitModel);
                    FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
                } else {
                    report5017EventId("0");
                    String result = response.getMessage();
                    FYToast.show(result);
                    // The server message is shown in a toast, passed on as the error text and
                    // stored as the bind failure for callbacks.
                    listener.onBindError(result);
                    FYCallBackActionManager.getInstance().setBindFail(result);
                }
            }
        });
    }

    /**
     * Second step, run only after the check returned 0. On status 0 it reports success; any other
     * status gets the toast, onBindError, a failed event and setBindFail.
     */
    public void wxBind(final String authorizationCode, final String token) {
        HttpService.getInstance().wechatBind(authorizationCode, token, new HttpServiceListener() {
            public void result(ServiceResponse response) {
                LogService.init().eventId("40011").desc("第三方绑定业务-微信绑定")
                        .addExtra("message", response.getMessage())
                        .addExtra("code", String.valueOf(response.getStatus()))
                        .report();
                if (response.getStatus() == 0) {
                    Map<String, Object> result = new HashMap<>();
                    result.put("code", 0);
                    result.put("result", "成功");
                    // The success map holds code 0 and a result text. The listener does not read
                    // it.
                    listener.onBindSuccess(result);
                    // Tracked after the listener runs. result 1 marks success, and every failure
                    // path in this class passes 0.
                    report5017EventId("1");
                } else {
                    String result = response.getMessage();
                    FYToast.show(result);
                    listener.onBindError(result);
                    report5017EventId("0");
                    FYCallBackActionManager.getInstance().setBindFail(response.getMessage());
                }
            }
        });
    }

    /**
     * Wraps type as the only property. For "2" the properties string is {"mode":"2"}, sent as
     * event 5005 named login_result.
     */
    private void report5005EventId(String type) {
        FYPPointReportModel model = new FYPPointReportModel();
        Map<String, String> map = new HashMap<String, String>();
        map.put("mode", type);
        JSONObject json = new JSONObject(map);
        String properties = json.toString();
        model.setEventId("5005");
        model.setEventName("login_result");
        model.setProperties(properties);
        FYPPointReport.getInstance().track(model);
    }

    /**
     * Only result varies between calls. mode is fixed at 0, and type and trigger_type are fixed at
     * 1.
     */
    private void report5017EventId(String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", type);
        map.put("mode", "0");
        map.put("type", "1");
        map.put("trigger_type", "1");
        JSONObject json = new JSONObject(map);
        String properties = json.toString();
        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5017");
        model.setEventName("binding_change_result");
        model.setProperties(properties);
        FYPPointReport.getInstance().track(model);
    }
}
