/*
 * Shows a modal login form and submits the entered credentials to FYSPLoginManager. The login
 * button is usable only while both the username and password fields hold text. On a status 0 reply
 * it copies the returned user fields into the shared FYSPLoginUserInfo, saves them through
 * FYSPLocalModel and dismisses itself. The close controls dismiss the dialog and report status
 * 310202 to the registered login listener. The register link dismisses it and opens registration
 * through Navigater. The back key and touches outside the dialog are ignored, and onStart centres
 * the window at a fixed width of 335dp.
 */
package com.obdavex.sandbox.platform.page;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdavex.sandbox.platform.app.Navigater;
import com.obdavex.sandbox.platform.bean.FYSPInitServerConfig;
import com.obdavex.sandbox.platform.bean.FYSPLoginCallbackInfo;
import com.obdavex.sandbox.platform.bean.FYSPLoginUserInfo;
import com.obdavex.sandbox.platform.bean.FYSPResponse;
import com.obdavex.sandbox.platform.datastorage.FYSPLocalModel;
import com.obdavex.sandbox.platform.listener.FYSPListenerHolder;
import com.obdavex.sandbox.platform.listener.FYSPLoginViewControl;
import com.obdavex.sandbox.platform.manager.FYSPLoginManager;
import com.obdavex.sandbox.platform.service.LogService;
import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYDisplayUtil;
import com.brivania.core.utils.FYResUtils;

public class FYSPLoginDialog extends DialogFragment implements View.OnClickListener {
    private EditText mUserName;
    private EditText mPassWord;
    private Button mLogin;
    private ImageView mCloseBtn;
    private RelativeLayout mFyCloseRelayout;
    private OnContinueCancelClick continueCancelClick;
    private TextView mRegisterTextView;
    private FYSPRegisterDialog registerDialog;
    private ImageView ivClear2;
    private ImageView ivClear1;
    /**
     * Both come from the same button resource with the same colour filter, and differ only by
     * alpha (255 versus 128). They are swapped in as the login background to show whether login is
     * allowed.
     */
    private Drawable enabledDrawable, disabledDrawable;

    public FYSPLoginDialog() {

    }

    /**
     * A transparent window background lets the inflated layout's own shape show. The listener
     * consumes the back key's down event, so the back key does not cancel the dialog, and
     * setCanceledOnTouchOutside(false) also ignores outside touches.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        return dialog;
    }

    /**
     * The layout is found by name through FYResUtils and not by a generated R id, and views are
     * wired before the root is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(FYResUtils.getLayoutId("fysp_phone_login"), container, false);
        initView(rootView);
        initData();
        rootView.getRootView();
        return rootView;
    }

    public void setOnContinueCancelClick(OnContinueCancelClick continueCancelClick) {
        this.continueCancelClick = continueCancelClick;
    }

    /**
     * Reports the page-shown event, then builds the two button backgrounds and looks up every view
     * by resource name. This fragment handles clicks for the close icon, close layout, both clear
     * icons, the register link and the login button. The login button starts with the
     * half-transparent background until a watcher recomputes its state.
     */
    private void initView(View rootView) {
        LogService.init()
                .eventId("13008")
                .desc("页面显示-登录页面")
                .report();
        //Drawable代码
        enabledDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_button_bg"));
        enabledDrawable.setColorFilter(Color.parseColor("#ED1C24"), PorterDuff.Mode.SRC_ATOP);
        disabledDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_button_bg"));
        disabledDrawable.setColorFilter(Color.parseColor("#ED1C24"), PorterDuff.Mode.SRC_ATOP);
        // An alpha of 128 out of 255 draws the disabled background at about half opacity.
        disabledDrawable.setAlpha(128);
        mUserName = rootView.findViewById(FYResUtils.getId("et_username"));
        mPassWord = rootView.findViewById(FYResUtils.getId("et_password"));
        mLogin = rootView.findViewById(FYResUtils.getId("zoom_login"));
        mCloseBtn = rootView.findViewById(FYResUtils.getId("fysp_frist_close"));
        mRegisterTextView = rootView.findViewById(FYResUtils.getId("register"));
        mCloseBtn.setOnClickListener(this);
        mFyCloseRelayout = rootView.findViewById(FYResUtils.getId("fysp_login_close_relayout"));
        ivClear1 = rootView.findViewById(FYResUtils.getId("iv_clear1"));
        ivClear2 = rootView.findViewById(FYResUtils.getId("iv_clear2"));
        ivClear1.setOnClickListener(this);
        ivClear2.setOnClickListener(this);
        mRegisterTextView.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mLogin.setBackground(disabledDrawable);
        mFyCloseRelayout.setOnClickListener(this);

        // After each edit, shows the clear icon only while the username has text, and recomputes
        // the login state from both fields. Example: username "a" with an empty password leaves
        // login disabled at alpha 128, and typing "x" into the password then enables it through
        // the password watcher.
        mUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    ivClear1.setVisibility(View.VISIBLE);
                    if (mPassWord.getText().toString().length() == 0) {
                        mLogin.setEnabled(false);
                        disabledDrawable.setAlpha(128);
                        mLogin.setBackground(disabledDrawable);
                    } else {
                        mLogin.setEnabled(true);
                        // Alpha is reapplied on every change instead of relying on the values set
                        // in initView.
                        enabledDrawable.setAlpha(255);
                        mLogin.setBackground(enabledDrawable);
                    }
                } else {
                    mLogin.setEnabled(false);
                    disabledDrawable.setAlpha(128);
                    ivClear1.setVisibility(View.GONE);
                    mLogin.setBackground(disabledDrawable);
                }
            }
        });
        // Mirrors the username watcher: its own clear icon follows the password text, and login is
        // enabled only when the username is non-empty too.
        mPassWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    ivClear2.setVisibility(View.VISIBLE);
                    if (mUserName.getText().toString().length() == 0) {
                        mLogin.setEnabled(false);
                        disabledDrawable.setAlpha(128);
                        mLogin.setBackground(disabledDrawable);
                    } else {
                        enabledDrawable.setAlpha(255);
                        mLogin.setEnabled(true);
                        mLogin.setBackground(enabledDrawable);
                    }
                } else {
                    ivClear2.setVisibility(View.GONE);
                    mLogin.setEnabled(false);
                    disabledDrawable.setAlpha(128);
                    mLogin.setBackground(disabledDrawable);
                }
            }
        });
        //默认信息
        if ("1".equals(FYSPInitServerConfig.getInstance().getEnableRegister())) {
            // The register link is shown only when the server config value is exactly "1"; any
            // other value, including null, hides it.
            mRegisterTextView.setVisibility(View.VISIBLE);
        } else {
            mRegisterTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by comparing the clicked view's id with ids looked up by name on each call.
     */
    @Override
    public void onClick(View v) {
        //登录按钮
        if (v.getId() == FYResUtils.getId("zoom_login")) {
            LogService.init()
                    .eventId("13003")
                    .desc("登录业务-点击登录按钮")
                    .report();

            //登录的参数处理
            String username = mUserName.getText().toString().trim();
            String password = mPassWord.getText().toString().trim();
            // Disabled while the request is in flight so a second tap cannot submit again. The
            // callback re-enables it for any reply, successful or not.
            mLogin.setEnabled(false);
            //登录服务器
            FYSPLoginManager.getInstance().userLogin(username, password, new FYSPLoginViewControl() {
                @Override
                public void loginCallBack(FYSPResponse response) {
                    mLogin.setEnabled(true);
                    // Only status 0 counts as success; any other status leaves the dialog open
                    // with the typed values intact.
                    if ("0".equals(String.valueOf(response.getStatus()))) {
                        // String.valueOf turns a null value into the text "null", and that text is
                        // what gets stored in the user info.
                        String userId = String.valueOf(response.getDataValue("user_id"));
                        String token = String.valueOf(response.getDataValue("token"));
                        String age = String.valueOf(response.getDataValue("age"));
                        String isCertificate = String.valueOf(response.getDataValue("isCertificate"));
                        String idNoUserName = String.valueOf(response.getDataValue("idNoUserName"));
                        String userName = String.valueOf(response.getDataValue("userName"));
                        String userType=String.valueOf(response.getDataValue("user_type"));

                        FYSPLoginUserInfo info = FYSPLoginUserInfo.getInstence();
                        info.setUserId(userId);
                        // The stored password is the trimmed text the user typed, not a value from
                        // the reply.
                        info.setPassWord(password);
                        info.setUserName(userName);
                        info.setIdNoUserName(idNoUserName);
                        info.setToken(token);
                        info.setIsCertificate(isCertificate);
                        info.setBirthday("");
                        info.setAge(age);
                        info.setUserType(userType);
                        // Saved only after every field has been set, so the stored copy reflects
                        // the complete login.
                        FYSPLocalModel.getInstance().setLoginInfo(info, false);
                        // dismissAllowingStateLoss lets the dismissal go through even if the
                        // callback arrives after the host's state has been saved.
                        dismissAllowingStateLoss();
                    }
                }
            });

        }
        //关闭按钮
        else if (v.getId() == FYResUtils.getId("fysp_frist_close") || v.getId() == FYResUtils.getId("fysp_login_close_relayout")) {
            LogService.init()
                    .eventId("13003")
                    .desc("登录业务-点击登录关闭按钮")
                    .chain("login")
                    .report();
            // Dismisses first and then notifies the listener. The null check lets closing work
            // even when no login listener is registered.
            dismissAllowingStateLoss();
            //调用登录回调
            FYSPLoginCallbackInfo info = new FYSPLoginCallbackInfo();
            info.setStatus(310202);
            if (FYSPListenerHolder.getInstence().getListener() != null) {
                FYSPListenerHolder.getInstence().getListener().loginCallback(info);
            }
        } else if (v.getId() == FYResUtils.getId("register")) {
            // The dialog is dismissed before registration opens, so the two are not shown
            // together.
            dismissAllowingStateLoss();
            Navigater.doRegister();

        } else if (v.getId() == FYResUtils.getId("iv_clear2")) {
            // Setting empty text triggers the password watcher, which hides this icon and disables
            // login.
            mPassWord.setText("");
        } else if (v.getId() == FYResUtils.getId("iv_clear1")) {
            mUserName.setText("");
        }
    }

    /**
     * Runs on every start, so the centred 335dp width, converted to pixels against the top
     * activity, is reapplied whenever the dialog comes back to the foreground.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        FYAPP.getInstance().getTopActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = FYDisplayUtil.dpToPxInt(FYAPP.getInstance().getTopActivity(), 335f);
        window.setAttributes(lp);

    }

    private void initData() {

    }

    public interface OnContinueCancelClick {
        void onContinueClicked();
    }


}
