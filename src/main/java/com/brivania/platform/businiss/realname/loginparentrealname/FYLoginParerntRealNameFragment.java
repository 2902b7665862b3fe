/*
 * Screen where a logged-in user enters a guardian's name and ID number for certification, picking
 * a portrait or landscape layout. initView finds the views, creates the listener and controller,
 * and installs text watchers and an ID filter. initData then asks the controller for the notice
 * text, which fills the text view and the help link. Submitting disables the button. The
 * controller's callbacks re-enable it on error, cancel, logout or exit, or they close the top
 * activity. Analytics events 5023 and 5024 record the start and each outcome, with a result code
 * chosen by the path taken.
 */
package com.brivania.platform.businiss.realname.loginparentrealname;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.realname.IFYRealNameListener;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.GuardianModel;
import com.brivania.platform.model.GuardianRealNameModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.RealNameModel;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.FYPDrawableUtil;
import com.brivania.platform.util.NavigaterUtil;
import org.apache.commons.text.StringEscapeUtils;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实名认证
 **/

public class FYLoginParerntRealNameFragment extends BaseFragemt implements View.OnClickListener {
    private EditText nameCode;
    private EditText cardCode;
    private ImageView ivClose;
    private Button commitbtn;
    private TextView commitquestion;
    private ImageView ivCodeClear;
    private ImageView ivNameClear;
    private TextView textConent;
    /**
     * Created in initController; initData and the submit button both depend on it already
     * existing.
     */
    private FYLoginParentRealNameController realNameController;
    private IFYRealNameListener listener;
    /**
     * Help link shown by the question text; stays null until onRealNameExtend stores it.
     */
    private String url;
    private RelativeLayout titlebg;

    @Override
    public void onClick(View view) {
        if (view.getId() == FYResUtils.getId("iv_close")) {
            // Closing without submitting reports result "0" before finishing the top activity.
            report5024ResultEventId("0");
            FYAPP.getInstance().getTopActivity().finish();
        } else if (view.getId() == FYResUtils.getId("commitbtn")) {
            // Disabled to block repeat submissions; every controller callback except the success
            // one turns it back on.
            commitbtn.setEnabled(false);
            String name = nameCode.getText().toString();
            String code = cardCode.getText().toString();
            realNameController.realName(name, code);

        } else if (view.getId() == FYResUtils.getId("commitquestion")) {
            NavigaterUtil.openBrowser(url);
        } else if (view.getId() == FYResUtils.getId("iv_name_clear")) {
            nameCode.setText("");
        } else if (view.getId() == FYResUtils.getId("iv_card_clear")) {
            cardCode.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    @Override
    public void managerPage(Bundle savedInstanceState) {
        super.managerPage(savedInstanceState);
    }


    @Override
    public int getLayoutId() {
        // Portrait is the default; only an orientation value of exactly "0" selects the landscape
        // layout, and a null value keeps portrait.
        int layoutId = FYResUtils.getLayoutId("fy_login_portrait_parent_realname");
        if (InitConfig.getInstance().getmOrientation() != null && InitConfig.getInstance().getmOrientation().equals("0")) {

            layoutId = FYResUtils.getLayoutId("fy_login_land_parent_realname");
        }
        return layoutId;
    }

    @Override
    public void initView(View v) {
        super.initView(v);
        Drawable back = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_left_back"));
        nameCode = v.findViewById(FYResUtils.getId("namecode"));
        cardCode = v.findViewById(FYResUtils.getId("cardcode"));
        commitquestion = v.findViewById(FYResUtils.getId("commitquestion"));
        commitbtn = v.findViewById(FYResUtils.getId("commitbtn"));
        ivClose = v.findViewById(FYResUtils.getId("iv_close"));
        // The theme color string from InitConfig is parsed with Color.parseColor to tint the help
        // text.
        commitquestion.setTextColor(Color.parseColor(InitConfig.getInstance().getThemeColor()));
        ivNameClear = v.findViewById(FYResUtils.getId("iv_name_clear"));
        ivCodeClear = v.findViewById(FYResUtils.getId("iv_card_clear"));
        textConent = v.findViewById(FYResUtils.getId("textconent"));
        titlebg = v.findViewById(FYResUtils.getId("titlebg"));
        ivClose.setImageDrawable(back);
        ivClose.setOnClickListener(this);
        commitbtn.setOnClickListener(this);
        commitquestion.setOnClickListener(this);
        ivCodeClear.setOnClickListener(this);
        ivNameClear.setOnClickListener(this);
        // The controller is built here so that initData's text request and later clicks have one
        // to call.
        initController();
        initEdtext();
    }


    @Override
    public void initData() {
        super.initData();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen edit box, which
        // Android otherwise uses in landscape.
        nameCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        cardCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The reply for this key arrives in onRealNameExtend below.
        realNameController.getServiceRealNameText("guardian_notice");
        report5023ResultEventId("1");
        LogService
                .init()
                .desc("监护人认证业务-登录已经实名，14周岁以下")
                .eventId("40018")
                .report();
    }

    private void initEdtext() {
        nameCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text.
                if (s.toString().length() == 0) {
                    ivNameClear.setVisibility(View.GONE);
                } else {
                    ivNameClear.setVisibility(View.VISIBLE);
                }
                // Only the text color signals readiness; the button stays clickable, and an empty
                // field is rejected by the controller instead.
                if (s.toString().length() == 0 || cardCode.length() == 0) {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }

            }
        });

        cardCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    ivCodeClear.setVisibility(View.GONE);
                } else {
                    ivCodeClear.setVisibility(View.VISIBLE);
                }
                if (s.toString().length() == 0 || nameCode.length() == 0) {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }
                // This truncation is what caps the field at 18 characters, because the filter
                // below overrides LengthFilter.filter without calling it. Example: pasting 19
                // characters keeps the first 18 and moves the cursor to the end. The setText call
                // fires this watcher again, but the length is then 18, so it does not loop.
                if (s.length() > 18) {
                    cardCode.setText(s.subSequence(0, 18));
                    Selection.setSelection(cardCode.getText(), 18);


                }
            }
        });
        // Only digits and 'X'/'x' are accepted in the ID card field
        cardCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Scans the inserted range; one bad character rejects the whole insert, so pasting
                // "1234a" adds nothing. An all-valid insert is returned unchanged.
                int index = start;
                while (index < end) {
                    char ch = source.charAt(index);
                    if (Character.isDigit(ch) || source.charAt(index) == 'X' || source.charAt(index) == 'x') {
                        index++;
                    } else {
                        return "";
                    }


                }

                return source;
            }
        }});

    }

    private void initController() {
        // Maps controller outcomes onto UI state and analytics. It keeps the button's enabled
        // state consistent with whether a request is still pending.
        listener = new IFYRealNameListener() {
            @Override
            public void onRealNameError(Map msgMap) {
                LogService
                        .init()
                        .desc("监护人认证业务-实名认证失败")
                        .eventId("40018")
                        .report();
                commitbtn.setEnabled(true);
                // The code is compared as a string because the map holds an Integer; local
                // validation errors give "-1" and so report "2".
                if ("3101629".equals(String.valueOf(msgMap.get("code")))) {
                    report5024ResultEventId("3");
                } else {
                    report5024ResultEventId("2");
                }
            }

            @Override
            public void onRealNameCancel(String msg) {

                commitbtn.setEnabled(true);
            }

            @Override
            public void onRealNameExtend(Map map) {
                // Also re-enables the button, although this callback answers the notice request
                // rather than a submission.
                commitbtn.setEnabled(true);
                String content = String.valueOf(map.get("content"));
                url = String.valueOf(map.get("problem_url"));
                // Java-style escape sequences in the server text, such as \n, are turned into real
                // characters before the string is parsed as HTML.
                String str = StringEscapeUtils.unescapeJava(content);
                // From API 24 the two-argument fromHtml is used; the one-argument form is
                // deprecated there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textConent.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textConent.setText(Html.fromHtml(str));
                }

            }

            @Override
            public void onLogout(LogoutModel logoutModel) {
                // Shows the server message, logs the platform out and closes the top activity.
                commitbtn.setEnabled(true);
                FYToast.show(logoutModel.getMessage());
                FYPlatform.getInstance().logout();
                FYAPP.getInstance().getTopActivity().finish();
            }

            @Override
            public void onExit(UserExitModel exitModel) {
                commitbtn.setEnabled(true);
                // The top activity is finished first, then the exit dialog is shown.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }



            // The plain and guardian-submit success callbacks are not used by this screen.
            @Override
            public void onGuardianSubmitSuccess(GuardianRealNameModel model) {

            }

            @Override
            public void onRealNameSuccess(RealNameModel model) {

            }

            @Override
            public void onGuardianRealNameSuccess(GuardianModel model) {
                // Success reports "1" and closes the activity without re-enabling the button.
                report5024ResultEventId("1");
                LogService
                        .init()
                        .desc("监护人认证业务-实名认证成功")
                        .eventId("40018")
                        .report();
                FYAPP.getInstance().getTopActivity().finish();

            }
        };
        realNameController = new FYLoginParentRealNameController(listener);
    }

    /**
     * Builds a confirm dialog with theme-colored and grey rounded buttons; "继续认证" does nothing
     * here, and "退出" finishes the top activity and then logs out.
     */
    private void showExit() {

        InitConfig config = InitConfig.getInstance();
        Drawable mconfirm = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(config.getThemeColor()));
        Drawable mcancel = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        FYSmallPoPDialog mDialog = new FYSmallPoPDialog();
        mDialog.setTitleStr("提示");
        mDialog.setTitleSize(16);
        mDialog.setTitleColor("#ff333333");
        mDialog.setContentStr("确定退出账号？根据国家相关规定，未实名账号不可进入游戏。退出后，再次进入需要重新实名认证");
        mDialog.setContentSize(14);
        mDialog.setContentLeft(true);
        mDialog.setContentColor("#ff333333");
        mDialog.setmSuredrawabe(mconfirm);
        mDialog.setmSureStr("继续认证");
        mDialog.setmSureSize(15);
        mDialog.setmSureColor(config.getThemeColor());
        mDialog.setHideBar(true);
        mDialog.setmCancelColor("#ff999999");
        mDialog.setmCancelStr("退出");
        mDialog.setmCanceldrawabe(mcancel);
        mDialog.setmCancelSize(15);

        mDialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String message) {

            }

            @Override
            public void onCancelClicked(String message) {
                FYAPP.getInstance().getTopActivity().finish();

                FYPlatform.getInstance().logout();
            }
        });
        try {
            // Any exception from show is swallowed, so the dialog simply does not appear.
            mDialog.show(getFragmentManager(), "");
        } catch (Exception e) {

        }
    }

    /**
     * Sends event 5023 with properties {"result": type}; initData sends "1".
     */
    private void report5023ResultEventId(String type) {
        FYPPointReportModel fyppReportModel = new FYPPointReportModel();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("result", type);
        fyppReportModel.setEventId("5023");
        fyppReportModel.setEventName("guardian_idca_start");
        JSONObject jsonObject = new JSONObject(hashMap);
        fyppReportModel.setProperties(jsonObject.toString());
        FYPPointReport.getInstance().track(fyppReportModel);

    }

    /**
     * Sends event 5024 with properties {"result": type}: "0" on close, "1" on success, "3" for
     * error code 3101629 and "2" for any other error.
     */
    private void report5024ResultEventId(String type) {
        FYPPointReportModel fyppReportModel = new FYPPointReportModel();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("result", type);
        fyppReportModel.setEventId("5024");
        fyppReportModel.setEventName("guardian_idca_result");
        JSONObject jsonObject = new JSONObject(hashMap);
        fyppReportModel.setProperties(jsonObject.toString());
        FYPPointReport.getInstance().track(fyppReportModel);

    }

}
