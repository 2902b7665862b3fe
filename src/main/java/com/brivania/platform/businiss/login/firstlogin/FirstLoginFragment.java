/*
 * Drives the phone-and-code login page. Clicks go to FirstLoginController, whose answers come back
 * as events through the listener field. A send event starts the button countdown, and a verify
 * event carries a token that is handed back to the controller together with the captured phone.
 * Success reports to the game and closes the host activity.
 */
package com.brivania.platform.businiss.login.firstlogin;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.util.NavigaterUtil;

import java.util.Map;

/**
 * Phone + SMS login: the phone number, send-code (then a countdown), the code and login. The
 * controller checks the inputs, verifies the code into a verify token and logs in with it.
 */
public class FirstLoginFragment extends BaseFragemt implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText vcodeEdit;
    private Button sendBtn;
    private Button loginBtn;
    private FirstLoginController controller;
    private CountDownTimer countDown;
    private CharSequence sendText;
    /**
     * Captured at the login click, so the later login uses the number that was verified even if
     * the field is edited meanwhile; starts empty rather than null.
     */
    private String phone = "";

    @Override
    public int getLayoutId() {
        return FYResUtils.getLayoutId("fy_first_login");
    }

    @Override
    public void initView(View view) {
        phoneEdit = view.findViewById(FYResUtils.getId("phone"));
        vcodeEdit = view.findViewById(FYResUtils.getId("vcode"));
        sendBtn = view.findViewById(FYResUtils.getId("sendcode"));
        loginBtn = view.findViewById(FYResUtils.getId("loginbtn"));
        // Saved so that onFinish can restore the original label after the countdown's "Ns" texts.
        sendText = sendBtn.getText();
        sendBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        // The listener field is initialised when the fragment is constructed, before initView
        // runs, so it is non-null here even though it is declared below.
        controller = new FirstLoginController(listener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == FYResUtils.getId("sendcode")) {
            controller.vCodeSend(phoneEdit.getText().toString().trim());
        } else if (v.getId() == FYResUtils.getId("loginbtn")) {
            phone = phoneEdit.getText().toString().trim();
            // The button stays disabled through the verify and login steps. Cancel, error and a
            // failed verify re-enable it, while success and undo close the page instead.
            loginBtn.setEnabled(false);
            controller.vcodeVerify(vcodeEdit.getText().toString().trim(), phone);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks from touching the button of a view that no longer exists.
        if (countDown != null) {
            countDown.cancel();
        }
    }

    private void startCountDown(int seconds) {
        sendBtn.setEnabled(false);
        countDown = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds up: 59,500 ms left shows "60s", and 1 ms left shows "1s".
                sendBtn.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                sendBtn.setEnabled(true);
                sendBtn.setText(sendText);
            }
        }.start();
    }

    private void closePage() {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached, so a late answer closes nothing.
        if (activity != null) {
            activity.finish();
        }
    }

    private final IFirstLoginListener listener = new IFirstLoginListener() {
        @Override
        public void onLoginSuccess(LoginModel loginModel, String data) {
            FYCallBackActionManager.getInstance().setLoginSuccessInfo(loginModel, data);
            closePage();
        }

        @Override
        public void onLoginCancel(String data) {
            loginBtn.setEnabled(true);
        }

        @Override
        public void onLoginError(Map result) {
            loginBtn.setEnabled(true);
        }

        @Override
        public void onUndo(UndoModel model) {
            // The page closes first, and then the undo dialog is shown for the "moblielogin"
            // source.
            closePage();
            NavigaterUtil.doLoginUndoDialog(model, "moblielogin");
        }

        @Override
        public void onLoginExtend(Map data) {
            Object type = data.get("type");
            if ("sendVcode".equals(type)) {
                // secTemp must be an Integer; a missing value fails on unboxing.
                startCountDown((Integer) data.get("secTemp"));
            } else if ("VerifyVcode".equals(type)) {
                controller.moblieLoginAction(phone, (String) data.get("verifyToken"));
            } else if ("VerifyVcodeFail".equals(type)) {
                loginBtn.setEnabled(true);
            }
        }
    };
}
