/*
 * Screen where the user enters a phone number and binds it to the logged-in account. A tap on the
 * bind button validates the number and calls BindPhoneController.checkBind; the anonymous
 * IBindPhoneListener built in initController then drives the rest. It opens an FYVcViewCode dialog
 * on sendVcode, binds on VerifyVcode and leaves the page on success. isSend marks that a code
 * dialog was opened and not yet followed by success, and it decides whether closing the page
 * reports a failed 5013 event.
 */
package com.brivania.platform.businiss.usercenter.bindphone;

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
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.UserCenterFragmentManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.FYPDrawableUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.brivania.platform.util.RegexUtils;
import com.brivania.platform.widget.FYToast;
import com.brivania.platform.widget.FYVcViewCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手机绑定
 */

public class BindPhoneFragment extends BaseFragemt implements View.OnClickListener {
    private Button bindbtn;
    private EditText phone;
    private ImageView ivClose;
    private ImageView ivClear;
    private View phoneline;

    private IBindPhoneListener listener;
    private BindPhoneController bindPhoneController;
    private boolean isSend = false;
    private FYVcViewCode code;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void managerPage(Bundle arguments) {
        super.managerPage(arguments);
    }

    @Override
    public int getLayoutId() {
        // The landscape layout is the default; only orientation "1" switches to the user-centre
        // layout, and both layouts must contain the ids looked up in initView.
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
        // initEdtext needs phone, ivClear and bindbtn already found, so it runs last.
        initEdtext();
    }

    @Override
    public void initData() {
        super.initData();
        // bindPhoneController stays null until this runs, so the bind button can only be handled
        // after initData.
        initController();
        LogService.init().eventId("40014").desc("页面显示-手机绑定").addExtra("message", "手机绑定页面").report();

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
            public void afterTextChanged(Editable editable) {
                // Only the look changes with the text. A non-empty field shows the clear icon and
                // fully opaque white button text; an empty one hides the icon and uses #80FFFFFF,
                // which is white at alpha 0x80 = 128 of 255, about half opacity. The button stays
                // clickable either way.
                if (editable.toString().length() != 0) {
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
        int id = v.getId();
        if (id == FYResUtils.getId("iv_clear")) {
            phone.setText("");
        } else if (id == FYResUtils.getId("bindbtn")) {
            String phonenum = phone.getText().toString();
            // An empty field is ignored silently, with no toast and no event.
            if (phonenum.length() == 0) {
                return;
            }
            // A regex mismatch shows a toast and stops here, before checkBind.
            if (RegexUtils.isMobileSimple(phonenum) == false) {
                FYToast.show("   手机号错误，请输入正确的手机号   ");
                return;
            }
            bindPhoneController.checkBind(phonenum);
            // 5012 is reported on every tap that gets past the number checks, even if checkBind then
            // fails.
            report5012EventId();
        } else if (id == FYResUtils.getId("iv_close")) {
            // A failed 5013 is reported only when a code dialog was opened and no success
            // followed, since onBindSuccess clears isSend; closing still switches to the
            // bindSuccess page either way.
            if (isSend) {
                report5013EventId("0");
            }
            UserCenterFragmentManager.getInstance().switchPage("bindSuccess", "");
        }
    }

    private void initController() {
        listener = new IBindPhoneListener() {
            @Override
            public void onBindError(Map map) {
                // Only logs here; the error toast and the bind-fail notice are already issued by
                // the controller.
                LogService.init().eventId("40010").desc("手机绑定业务-绑定结果").addExtra("result", "绑定失败").report();

            }

            @Override
            public void onBindSuccess(Map maps) {
                LogService.init().eventId("40010").desc("手机绑定业务-绑定结果").addExtra("result", "绑定成功").report();

                // isSend is cleared so the flag no longer marks a pending bind once this one has
                // succeeded.
                isSend = false;
                FYToast.show("绑定成功");
                FYCallBackActionManager.getInstance().setBindSuccess();
                UserCenterFragmentManager.getInstance().switchPage("bindSuccess", "");
                if (code != null) {
                    code.dismissAllowingStateLoss();
                }
                report5013EventId("1");
            }

            @Override
            public void onBindExtend(Map maps) {
                // String.valueOf turns a missing type into "null", which matches no branch;
                // PhoneFail maps also fall through with no action here.
                String type = String.valueOf(maps.get("type"));
                if ("sendVcode".equals(type)) {
                    isSend = true;
                    String phonenum = phone.getText().toString();
                    Drawable drawabe = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 80, Color.parseColor(InitConfig.getInstance().getThemeColor()));
                    // A new dialog is created for each sendVcode and kept in code, so the later
                    // VerifyVcodeFail and success callbacks can clear or dismiss it.
                    code = new FYVcViewCode();
                    code.setmSureStr("重新发送");
                    code.setContentStr(phonenum);
                    code.setmSureColor(InitConfig.getInstance().getThemeColor());
                    code.setType("bind");
                    code.setmSuredrawabe(drawabe);
                    code.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {

                        @Override
                        public void onContinueClicked(String content) {
                            // The phone number is read again from the field when the code is
                            // confirmed, so verification uses whatever the field holds at that
                            // moment.
                            String phonenum = phone.getText().toString();
                            bindPhoneController.vcodeVerify(phonenum, content);
                        }

                        @Override
                        public void onCancelClicked(String content) {

                        }
                    });
                    code.show(getFragmentManager(), "");
                } else if ("VerifyVcode".equals(type)) {
                    String verifyToken = String.valueOf(maps.get("verifyToken"));
                    String phonenum = phone.getText().toString();
                    bindPhoneController.moblieBindAction(phonenum, verifyToken);
                } else if ("VerifyVcodeFail".equals(type)) {
                    // code is set only by the sendVcode branch, and VerifyVcodeFail comes only
                    // from vcodeVerify, which this fragment calls from that dialog.
                    code.setEmpty();
                }
            }

            @Override
            public void onLogout(LogoutModel logoutModel) {
                FYToast.show(logoutModel.getMessage());
            }

            @Override
            public void onExit(UserExitModel exitModel) {
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }

            @Override
            public void onBindCancel(String msg) {

            }
        };
        bindPhoneController = new BindPhoneController(listener);
    }

    //5012 手机绑定开始
    private void report5012EventId() {
        HashMap<String, Object> params = new HashMap<>();
        // No module is set, so FYPPointReportService files this event under "account".
        params.put("trigger_type", "0");//0用户手动触发
        JSONObject jsonObj = new JSONObject(params);
        String properties = jsonObj.toString();
        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5012");
        model.setEventName("binding_phone_start");
        model.setProperties(properties);//属性
        FYPPointReport.getInstance().track(model);
    }

    //5013 手机绑定结果
    private void report5013EventId(String result) {
        HashMap<String, Object> params = new HashMap<>();
        // "1" comes from onBindSuccess, and "0" comes from closing the page while isSend is set.
        params.put("result", result);//0绑定失败，1绑定成功
        JSONObject jsonObj = new JSONObject(params);
        String properties = jsonObj.toString();
        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5013");
        model.setEventName("binding_phone_result");
        model.setProperties(properties);//属性
        FYPPointReport.getInstance().track(model);
    }
}
