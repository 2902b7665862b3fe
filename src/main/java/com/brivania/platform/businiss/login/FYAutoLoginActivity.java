/*
 * Runs a fast login for the stored auto-login user and routes the reply to a listener built in
 * initData. autologin finds that user's entry in the stored users JSON and sends fastLogin.
 * resultAction maps the reply status to success, undo, exit, logout or error, and every handler it
 * or autologin calls finishes this activity before the next page, dialog or callback takes over.
 * Separately, onPostCreate and onResume schedule a two-step hide that puts the decor view into
 * immersive fullscreen, and three helpers send the 5001, 5004 and 5005 tracking events.
 */
package com.brivania.platform.businiss.login;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.base.BaseActivity;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.FYLocalDataService;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen that tries a fast login with the auto-login user and routes the server result to the
 * matching dialog, page or callback.
 */
public class FYAutoLoginActivity extends BaseActivity {

    /**
     * Every outcome of autologin and resultAction goes through this listener, so it must be set
     * before either one runs.
     */
    private IAutoLoginListener loginListener;

    /**
     * Decor view captured in onCreate; mHidePart2Runnable applies the immersive flags to it.
     */
    private View mContentView;
    /**
     * Milliseconds between hide() and the flags; with the 100 ms delay from onPostCreate, the bars
     * go about 400 ms after creation.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    private final Handler mHideHandler = new Handler();
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Delayed removal of status and navigation bar

            // Note that some of these constants are new as of API 16 (Jelly Bean)
            // and API 19 (KitKat). It is safe to use them, as they are inlined
            // at compile-time and do nothing on earlier devices.
            mContentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    public void managerPage(Bundle bundle) {
        super.managerPage(bundle);
    }

    @Override
    public int getLayoutId() {
        return FYResUtils.getLayoutId("fy_auto_login");
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);
    }

    @Override
    public void initData() {
        super.initData();
        // Assigned before autologin because autologin can call onLoginError synchronously when no
        // stored entry is found.
        loginListener = new IAutoLoginListener() {
            @Override
            public void onLoginSuccess(LoginModel loginModel, String data) {
            // The data argument from resultAction is always an empty string.
            FYCallBackActionManager.getInstance().setLoginSuccessInfo(loginModel, data);
            finish();
            }

            @Override
            public void onLoginCancel(String data) {

            }

            @Override
            public void onLoginError(Map info) {
                // Both local 310201 failures and server errors close this screen and open the
                // history-account flow at its first page.
                finish();
                FYPlatform.getInstance().switchHistoryAccount("firstPage");
            }

            @Override
            public void onUndo(UndoModel model) {
                finish();
                NavigaterUtil.doLoginUndoDialog(model, "");
            }

            @Override
            public void onLoginExtend(Map info) {

            }

            @Override
            public void onLogoutSuccess(LogoutModel logoutModel) {
                finish();
                FYToast.show(logoutModel.getMessage());
                // With an empty login type or no stored auto-login user, the history-account first
                // page opens; otherwise NavigaterUtil.doOpenSWLogin is called and a 5001
                // login_active event with page_type 2 is sent.
                boolean existAutoLoginUser = FYLocalDataService.getInstance().isExistAutoLoginUser();
                String loginType = FYLocalDataService.getInstance().getLoginType();
                if( FYStringUtils.isEmpty(loginType) || !existAutoLoginUser){
                    FYPlatform.getInstance().switchHistoryAccount("firstPage");
                }else{
                    NavigaterUtil.doOpenSWLogin("");
                    report5001EventId( "2");
                }
            }

            @Override
            public void onExit(UserExitModel model) {
                finish();
                NavigaterUtil.doShowExitDialog();
            }
        };
        autologin();
        // Runs once autologin returns, even on the local 310201 path, so every attempt counts as a
        // login_start with mode 6.
        report5004EventId("6");

        LogService.init().eventId("40007").desc("快速登录业务").addExtra("message", "快速登录业务").report();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display-cutout mode exists from API 28; there the window may lay out into the cutout on
        // the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        mContentView = getWindow().getDecorView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hide is scheduled again on every resume; delayedHide drops the step-one run still
        // pending from onPostCreate, so only one stays queued.
        delayedHide(100);
    }

    private void hide() {
        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Removing first keeps at most one mHideRunnable pending, e.g. onPostCreate followed at
        // once by onResume gives a single hide 100 ms after the resume.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }


    /**
     * Sends one fastLogin request for the auto-login user (the one that logged in last); its
     * result calls resultAction.
     */
    public void autologin() {
        JSONObject allUsers = new JSONObject();
        // The stored users text is read as one object keyed by username; if no object results, the
        // local code 310201 is reported with an empty message.
        JSONObject allUserInfoJson = FYJSONUtils.jsonToJSONObject(FYLocalDataService.getInstance().loadAllUsers());
        if (allUserInfoJson == null) {
            Map info = new HashMap();
            info.put("type","autologin");
            info.put("code",310201);
            info.put("message","");
            loginListener.onLoginError(info);
            return;
        }
        String username = FYLocalDataService.getInstance().getAutoLoginUser();
        JSONObject userInfo = allUserInfoJson.optJSONObject(username);
        // A missing or unreadable entry for the auto-login user is reported the same way.
        if (userInfo == null) {
            Map info = new HashMap();
            info.put("type","autologin");
            info.put("code",310201);
            info.put("message","");
            loginListener.onLoginError(info);
            return;
        }
        // optString gives an empty string for an absent key, so a partial entry still sends a
        // request; the username sent comes from inside the entry, not from the lookup key.
        String token = userInfo.optString("token");
        String unionId = userInfo.optString("unionId");
        String userName = userInfo.optString("username");
        HttpService.getInstance().fastLogin(userName,token,unionId, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse result) {
                FYAutoLoginActivity.this.resultAction(result);
            }
        });
    }

    /**
     * Logs event 40007 with the reply's message and status, then branches on status: 0 parses
     * LoginModel for onLoginSuccess and sends 5005; 3101611 or 3101612 parse UndoModel for onUndo;
     * 3101408 or 3101410 build a UserExitModel for onExit; 3110617 builds a LogoutModel for
     * onLogoutSuccess. Any other status, e.g. 500, gives onLoginError a map with type autologin,
     * that code and the message, then toasts the message.
     */
    public void resultAction(ServiceResponse response) {
        LogService.init().eventId("40007").desc("快速登录业务-登录结果").chain("login").addExtra("message", response.getMessage()).addExtra("status", String.valueOf(response.getStatus())).report();
        Gson gson = new GsonUtil().getGson();
        if (response.getStatus() == 0) {
            LoginModel model = gson.fromJson(String.valueOf(response.getDataValue("data")), LoginModel.class);
            loginListener.onLoginSuccess(model,"");
            report5005EventId();
        } else if(response.getStatus()==3101611 || response.getStatus() == 3101612) {//处于注销冷静期
            UndoModel model = gson.fromJson(String.valueOf(response.getDataValue("data")), UndoModel.class);
            loginListener.onUndo(model);
        }else if(response.getStatus()==3101408 || response.getStatus() == 3101410){
            UserExitModel model = new UserExitModel();
            model.setCode(response.getStatus());
            model.setMessage(response.getMessage());
            loginListener.onExit(model);
        }else if(response.getStatus()==3110617){
            LogoutModel model = new LogoutModel();
            model.setCode(response.getStatus());
            model.setMessage(response.getMessage());
            loginListener.onLogoutSuccess(model);
        }else {
            Map info = new HashMap();
            info.put("type","autologin");
            info.put("code",response.getStatus());
            info.put("message",response.getMessage());
            loginListener.onLoginError(info);
            FYToast.show(response.getMessage());
        }
    }

    /**
     * Properties are stored as a JSON string such as {"mode":"6"}.
     */
    private void report5004EventId(String mode) {
        FYPPointReportModel model = new FYPPointReportModel();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("mode", mode);
        JSONObject jsonObject = new JSONObject(properties);
        String propertiesStr = jsonObject.toString();
        model.setEventId("5004");
        model.setEventName("login_start");
        model.setProperties(propertiesStr);
        FYPPointReport.getInstance().track(model);
    }


    /**
     * Same as report5004EventId but with mode fixed at 6; only a status 0 reply leads here.
     */
    private void report5005EventId() {
        FYPPointReportModel model = new FYPPointReportModel();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("mode", "6");
        JSONObject jsonObject = new JSONObject(properties);
        String propertiesStr = jsonObject.toString();
        model.setEventId("5005");
        model.setEventName("login_result");
        model.setProperties(propertiesStr);
        FYPPointReport.getInstance().track(model);
    }

    /**
     * Only the logout branch calls this, with page_type 2.
     */
    private void report5001EventId(String page_type) {
        FYPPointReportModel model = new FYPPointReportModel();
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("page_type", page_type);
        JSONObject jsonObject = new JSONObject(properties);
        String propertiesStr = jsonObject.toString();
        model.setEventId("5001");
        model.setEventName("login_active");
        model.setProperties(propertiesStr);
        FYPPointReport.getInstance().track(model);
    }

    /**
     * onLoginError receives a map with the keys type, code and message.
     */
    public interface IAutoLoginListener {
        public void onLoginSuccess(LoginModel loginModel, String data);

        public void onLoginCancel(String data);

        public void onLoginError(Map info);

        public void onUndo(UndoModel model);

        public void onLoginExtend(Map info);

        public void onLogoutSuccess(LogoutModel logoutModel);

        public void onExit(UserExitModel model);
    }
}
