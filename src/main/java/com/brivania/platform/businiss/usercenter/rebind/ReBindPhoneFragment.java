/*
 * Screen for entering a new phone number and rebinding it to the logged-in account. The bind
 * button validates the input and asks ReBindPhoneController to check it. The inline listener then
 * turns each controller event into the next step: it opens the verification-code dialog, sends the
 * entered code for verification, and calls the rebind with the unbind token taken from the
 * fragment arguments. On success it stores the encrypted number and switches to the success page.
 * The phone field's text is re-read at every step, and bindPhoneController must be built by
 * initData before the bind button is pressed.
 */
package com.brivania.platform.businiss.usercenter.rebind;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.UserCenterFragmentManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UserCenterModel;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.FYLocalDataService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.FYPDrawableUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.brivania.platform.util.RegexUtils;
import com.brivania.platform.widget.FYToast;
import com.brivania.platform.widget.FYVcViewCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReBindPhoneFragment extends BaseFragemt implements View.OnClickListener {


    /**
     * Anonymous implementation built in initController and handed to the controller; it holds all
     * screen reactions to server results.
     */
    private IReBindPhoneListener listener;
    private ReBindPhoneController bindPhoneController;
    private EditText phone;
    private ImageView ivClear;
    private View phoneline;
    private Button bindbtn;
    /**
     * Code-entry dialog, null until the first "sendVcode" event and replaced by a new instance on
     * each such event.
     */
    private FYVcViewCode code;
    private ImageView ivClose;
    /**
     * Taken from the "token" argument and sent unchanged with the final rebind request.
     */
    private String unBindToken;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void managerPage(Bundle bundle) {
        super.managerPage(bundle);
    }

    @Override
    public int getLayoutId() {
        // Orientation "1" selects fy_usercenter_bindphone; any other value keeps
        // fy_land_bindphone.
        int layoutId = FYResUtils.getLayoutId("fy_land_bindphone");
        if ("1".equals(InitConfig.getInstance().getmOrientation())) {
            layoutId = FYResUtils.getLayoutId("fy_usercenter_bindphone");
        }
        return layoutId;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        phone = view.findViewById(FYResUtils.getId("phone"));
        ivClear = view.findViewById(FYResUtils.getId("iv_clear"));
        ivClear.setOnClickListener(this);
        ivClose = view.findViewById(FYResUtils.getId("iv_close"));

        phoneline = view.findViewById(FYResUtils.getId("phoneline"));
        bindbtn = view.findViewById(FYResUtils.getId("bindbtn"));
        bindbtn.setOnClickListener(this);

        ivClose.setOnClickListener(this);
        // Must run after phone, ivClear and bindbtn are assigned, because the watcher touches all
        // three.
        initEdtext();
    }

    @Override
    public void initData() {
        super.initData();
        initController();
        LogService.init().eventId("40014").desc("页面显示-重新绑定页面").
                report();
    }


    private void initEdtext() {
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the clear icon and the button text alpha change, from opaque white to
                // half-transparent white; the button stays clickable, so empty input is handled in
                // onClick.
                if (s.toString().length() != 0) {
                    ivClear.setVisibility(View.VISIBLE);
                    bindbtn.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    ivClear.setVisibility(View.GONE);
                    bindbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == FYResUtils.getId("iv_clear")) {
            phone.setText("");
        } else if (v.getId() == FYResUtils.getId("bindbtn")) {
            // Two local checks run before the server call, and checkBind adds its own 11-character
            // minimum. Event 5012 is reported as soon as the request is started, whatever its
            // outcome.
            String mobile = phone.getText().toString();
            if (mobile.length() == 0) {
                FYToast.show("    请输入手机号   ");
                return;
            }
            if (!RegexUtils.isMobileSimple(mobile)) {
                FYToast.show("    手机号错误，请输入正确的手机号   ");
                return;
            }
            bindPhoneController.checkBind(mobile);
            report5012EventId();

        } else if (v.getId() == FYResUtils.getId("iv_close")) {
            // Closing reports result "0" and switches back through the page manager.
            report5013EventId("0");
            UserCenterFragmentManager.getInstance().switchPage("rebindback", "");
        }
    }


    private void initController() {
        // getArguments must be set before initData runs, otherwise this throws; a missing "token"
        // key leaves unBindToken null.
        unBindToken = getArguments().getString("token");
        listener = new IReBindPhoneListener() {
            @Override
            public void onBindSuccess(Map map) {
                // code is null if success arrives without a dialog ever being shown;
                // dismissAllowingStateLoss also works after the fragment state has been saved.
                if (code != null) {
                    code.dismissAllowingStateLoss();
                }
                FYToast.show("绑定成功");
                // The number is taken from the field at success time, encrypted with the app key,
                // and written both to the in-memory user center model and to local storage.
                String enPhone = FYAESUtil.aesCBCEncrypt(phone.getText().toString(), InitConfig.getInstance().getmAppKey());
                UserCenterModel model = FYModelManager.getInstance().getUserCenterModel();
                model.setMobile_encrypted(enPhone);
                FYModelManager.getInstance().setUserCenterModel(model);
                FYLocalDataService.getInstance().setLoginMobileChatName(enPhone);
                FYCallBackActionManager.getInstance().setBindSuccess();
                UserCenterFragmentManager.getInstance().switchPage("rebindsuccess", "");
                report5013EventId("1");
            }

            @Override
            public void onBindExtend(Map map) {
                // A missing type becomes "null" and matches nothing. "PhoneFail" has no branch
                // here, so it only shows whatever toast the controller raised.
                String type = String.valueOf(map.get("type"));
                if ("sendVcode".equals(type)) {
                    String mobile = phone.getText().toString();
                    Drawable drawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 80, Color.parseColor(InitConfig.getInstance().getThemeColor()));
                    code = new FYVcViewCode();
                    code.setmSureStr("重新发送");
                    code.setContentStr(mobile);
                    code.setmSureColor(InitConfig.getInstance().getThemeColor());
                    code.setType("rebind");
                    code.setmSuredrawabe(drawable);
                    code.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
                        @Override
                        public void onContinueClicked(String vcode) {
                            // The field is re-read at submit time, so verification uses the
                            // current text rather than the number captured when the dialog opened.
                            String mobile = phone.getText().toString();
                            bindPhoneController.vcodeVerify(mobile, vcode);
                        }

                        @Override
                        public void onCancelClicked(String cancel) {

                        }
                    });
                    code.show(getFragmentManager(), "");
                } else if ("VerifyVcode".equals(type)) {
                    // String.valueOf turns a missing token into "null", which would still be sent.
                    String verifyToken = String.valueOf(map.get("verifyToken"));
                    String mobile = phone.getText().toString();
                    bindPhoneController.moblieReBindAction(mobile, verifyToken, unBindToken);
                } else if ("VerifyVcodeFail".equals(type)) {
                    // Only the dialog can start vcodeVerify, so code is already set when this
                    // failure arrives; setEmpty clears the entry for another try.
                    code.setEmpty();
                }

            }

            @Override
            public void onBindCancel(String tips) {

            }

            @Override
            public void onLogout(LogoutModel model) {
                // A logout only shows the server message; no session state is changed here.
                FYToast.show(model.getMessage());
            }

            @Override
            public void onExit(UserExitModel userExitModel) {
                // The top activity is finished before the exit dialog is requested.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();

            }

            @Override
            public void onBindError(Map map) {

            }
        };
        // Created after the listener exists, so the controller never holds a null callback.
        bindPhoneController = new ReBindPhoneController(listener);

    }

    private void report5012EventId() {
        HashMap properties = new HashMap();
        properties.put("trigger_type", "1");
        JSONObject json = new JSONObject(properties);

        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5012");
        model.setEventName("binding_phone_start");
        model.setProperties(json.toString());
        FYPPointReport.getInstance().track(model);

    }

    /**
     * The result is "1" after a successful rebind and "0" when the user closes the page.
     */
    private void report5013EventId(String result) {
        HashMap map = new HashMap();
        map.put("result", result);
        JSONObject json = new JSONObject(map);

        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5013");
        model.setEventName("binding_phone_result");
        model.setProperties(json.toString());
        FYPPointReport.getInstance().track(model);

    }


}
