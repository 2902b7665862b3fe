/*
 * Hosts the user center's identity-verification page: name and ID-number fields, a submit button,
 * a close button and a help link. initView binds the views, attaches input watchers and a
 * character filter, and creates a controller. The controller's listener re-enables submit on each
 * result and, on success, switches to the next page. initData then asks the controller for the
 * explanatory text and reports the page-start event. Tracking results sent from here are 0 for
 * closing, 1 for success, 2 for logout or exit, and 3 when a guardian step follows.
 */
package com.brivania.platform.businiss.usercenter.realname;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.UserCenterFragmentManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.GuardianModel;
import com.brivania.platform.model.GuardianRealNameModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.RealNameModel;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.NavigaterUtil;
import org.apache.commons.text.StringEscapeUtils;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户中心实名认证
 */
public class UserCenterRealNameFragment extends BaseFragemt implements View.OnClickListener {
    /**
     * textConent shows the server-provided explanation, and commitquestion opens the help link
     * held in url.
     */
    private TextView commitquestion, textConent;
    private ImageView ivClose, ivNameClear, ivCodeClear;
    private EditText nameCode, cardCode;
    private Button commitbtn;
    private UserCenterRealNameController realNameController;
    private IUserCenterRealNameListener listener;
    /**
     * Help link from the server text response. It stays null until onRealNameExtend runs, and a
     * help click opens whatever value it holds at that moment.
     */
    private String url;
    private Drawable closeDrawable;

    public UserCenterRealNameFragment() {
        super();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by resource ids looked up by name at runtime, so these names must
        // exist in whichever layout getLayoutId returned.
        int id = v.getId();
        if (id == FYResUtils.getId("iv_close")) {
            showExit();
        } else if (id == FYResUtils.getId("commitbtn")) {
            // The button stays disabled until the controller answers. Every listener callback that
            // realName can trigger re-enables it, which blocks duplicate submissions while a
            // request is pending.
            commitbtn.setEnabled(false);
            String realName = nameCode.getText().toString();
            String realNumber = cardCode.getText().toString();
            // Raw field text is passed on; the empty checks happen in the controller.
            realNameController.realName(realName, realNumber);
        } else if (id == FYResUtils.getId("commitquestion")) {
            NavigaterUtil.openBrowser(url);
            report5010EventId();
        } else if (id == FYResUtils.getId("iv_name_clear")) {
            nameCode.setText("");

        } else if (id == FYResUtils.getId("iv_card_clear")) {
            cardCode.setText("");

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void managerPage(Bundle bundle) {
        super.managerPage(bundle);
    }

    @Override
    public int getLayoutId() {
        //1是竖屏  0是横屏
        int id = FYResUtils.getLayoutId("fy_portrait_realname");
        // Only an orientation value of "0" picks the landscape layout; any other value, including
        // null, keeps the portrait one.
        if ("0".equals(InitConfig.getInstance().getmOrientation())) {
            id = FYResUtils.getLayoutId("fy_usercenter_land_realanme");
        }
        return id;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // The back-arrow drawable replaces whatever image the layout gives the close button.
        closeDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_left_back"));
        nameCode = view.findViewById(FYResUtils.getId("namecode"));
        cardCode = view.findViewById(FYResUtils.getId("cardcode"));
        commitquestion = view.findViewById(FYResUtils.getId("commitquestion"));
        commitbtn = view.findViewById(FYResUtils.getId("commitbtn"));
        ivClose = view.findViewById(FYResUtils.getId("iv_close"));
        ivClose.setImageDrawable(closeDrawable);
        // The help link text takes the configured theme colour, which must be a string
        // Color.parseColor accepts.
        commitquestion.setTextColor(Color.parseColor(InitConfig.getInstance().getThemeColor()));
        ivNameClear = view.findViewById(FYResUtils.getId("iv_name_clear"));
        ivCodeClear = view.findViewById(FYResUtils.getId("iv_card_clear"));
        textConent = view.findViewById(FYResUtils.getId("textconent"));
        ivClose.setOnClickListener(this);
        commitbtn.setOnClickListener(this);
        commitquestion.setOnClickListener(this);
        ivCodeClear.setOnClickListener(this);
        ivNameClear.setOnClickListener(this);
        // Watchers, the filter and the controller are all set up here, so initData, which uses
        // realNameController, depends on initView having run first.
        initEdtext();
        initController();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to its full-screen extract
        // editor, which keyboards mostly use in landscape.
        nameCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        cardCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    @Override
    public void initData() {
        super.initData();
        // Fetches the explanation text asynchronously; its result fills textConent and url through
        // onRealNameExtend.
        realNameController.getServiceRealNameText();
        report5008EventId();
        LogService.init().
                eventId("40014").
                desc("页面显示-用户中心实名页面").report();
    }

    private void initEdtext() {
        nameCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while this field has text.
                if (s.toString().length() != 0) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
                // The button text is dimmed to white at alpha 0x80 (128 of 255, about half) while
                // either field is empty; only the colour changes and the button stays clickable.
                if (s.toString().length() == 0 || cardCode.length() == 0) {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        cardCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    ivCodeClear.setVisibility(View.VISIBLE);
                } else {
                    ivCodeClear.setVisibility(View.GONE);
                }
                // Mirror of the name watcher with the roles of the two fields swapped.
                if (s.toString().length() == 0 || nameCode.length() == 0) {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        });
        // ID card numbers: at most 18 characters, digits plus 'X'/'x'
        cardCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18) {

            // Overrides LengthFilter's own filter completely, so the 18-character limit is
            // enforced only by the check below.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Length is the current text less the replaced range, so typing over a selection
                // in a full field is allowed.
                String str = cardCode.getText().toString();
                // Example: with 18 characters and 2 of them selected, typing 2 gives 16 + 2 = 18,
                // which is accepted; with 17 characters, pasting 2 gives 19, and the whole paste
                // is dropped rather than cut to fit.
                int length = str.length() - (dend - dstart);
                // Leading and trailing whitespace is left out of the count, but any space still
                // fails the character check below.
                int sumLength = length + source.toString().trim().length();
                if (sumLength > 18) {
                    source = "";
                    return source;
                }

                // A single character other than a digit or X/x rejects the whole insertion, so
                // pasting "1234-5" inserts nothing. Character.isDigit also accepts non-ASCII
                // digits.
                for (int i = start; i < end; ++i) {
                    char c = source.charAt(i);
                    if (!Character.isDigit(c) && source.charAt(i) != 'X' && source.charAt(i) != 'x') {
                        return "";
                    }
                }
                // Returning source unchanged keeps the insertion exactly as entered.
                return source;
            }
        }});

    }


    private void initController() {

        listener = new IUserCenterRealNameListener() {
            @Override
            public void onRealNameError(Map map) {
                commitbtn.setEnabled(true);
            }

            @Override
            public void onRealNameSuccess(RealNameModel realNameModel) {
                // In both branches the model and its birthday_encrypted value go to
                // FYCallBackActionManager. guardian_status 2 then opens the parerntRealName page
                // and reports result 3; any other value shows a success toast, goes to
                // realnameback and reports 1.
                commitbtn.setEnabled(true);
                String birthday_encrypted = realNameModel.getBirthday_encrypted();
                int guardian_status = realNameModel.getGuardian_status();
                if (guardian_status == 2) {
                    FYCallBackActionManager.getInstance().setRealNameSuccess(realNameModel, birthday_encrypted);
                    UserCenterFragmentManager.getInstance().switchPage("parerntRealName", "");
                    report5009ResultEventId("3");
                } else {
                    FYToast.show("实名认证成功");
                    FYCallBackActionManager.getInstance().setRealNameSuccess(realNameModel, birthday_encrypted);
                    UserCenterFragmentManager.getInstance().switchPage("realnameback", "");
                    report5009ResultEventId("1");
                }
            }

            @Override
            public void onRealNameCancel(String string) {
                commitbtn.setEnabled(true);
            }

            @Override
            public void onRealNameExtend(Map map) {
                commitbtn.setEnabled(true);
                // String.valueOf turns a missing key into the text "null", so a missing
                // problem_url leaves url as "null" rather than null.
                String content = String.valueOf(map.get("content"));
                url = String.valueOf(map.get("problem_url"));
                // The content arrives with Java-style escapes, and unescaping them first lets
                // sequences such as \n become real characters before Html.fromHtml renders the
                // markup.
                String unescapeJava = StringEscapeUtils.unescapeJava(content);
                FYLog.d(unescapeJava);
                // The overload taking a flag exists from API 24 (N); older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textConent.setText(Html.fromHtml(unescapeJava, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textConent.setText(Html.fromHtml(unescapeJava));
                }
            }

            @Override
            public void onLogout(LogoutModel logoutModel) {
                // A logout notice only shows its message and counts as a failed result (2); no
                // page switch happens here.
                FYToast.show(logoutModel.getMessage());
                report5009ResultEventId("2");
                commitbtn.setEnabled(true);
            }

            @Override
            public void onExit(UserExitModel model) {
                // Exit statuses open the exit dialog and also report result 2.
                NavigaterUtil.doShowExitDialog();
                report5009ResultEventId("2");
                commitbtn.setEnabled(true);
            }

            // The controller's realName and getServiceRealNameText never call the two guardian
            // callbacks, so they are left empty here.
            @Override
            public void onGuardianRealNameSuccess(GuardianModel guardianModel) {

            }

            @Override
            public void onGuardianSubmitSuccess(GuardianRealNameModel model) {

            }
        };
        // The controller holds this listener for its whole lifetime, which ties the controller to
        // this fragment instance.
        realNameController = new UserCenterRealNameController(listener);
    }

    /**
     * Closing leaves the page without submitting and reports result 0.
     */
    private void showExit() {
        UserCenterFragmentManager.getInstance().switchPage("realnameback", "");
        report5009ResultEventId("0");
    }

    /**
     * Page-start event 5008 (idca_start) with action_mode 1, sent each time initData runs.
     */
    private void report5008EventId() {
        FYPPointReportModel fypPointReportModel = new FYPPointReportModel();
        final HashMap<String, String> properties = new HashMap<>();
        properties.put("action_mode", "1");
        JSONObject object = new JSONObject(properties);
        fypPointReportModel.setEventId("5008");
        fypPointReportModel.setEventName("idca_start");
        fypPointReportModel.setProperties(object.toString());
        FYPPointReport.getInstance().track(fypPointReportModel);
    }

    /**
     * The controller sends this same event for server errors; the fragment sends it for close,
     * success, guardian, logout and exit outcomes.
     */
    private void report5009ResultEventId(String result) {
        FYPPointReportModel fypPointReportModel = new FYPPointReportModel();
        final HashMap<String, String> properties = new HashMap<>();
        properties.put("result", result);
        JSONObject object = new JSONObject(properties);
        fypPointReportModel.setEventId("5009");
        fypPointReportModel.setEventName("idca_result");
        fypPointReportModel.setProperties(object.toString());
        FYPPointReport.getInstance().track(fypPointReportModel);
    }

    /**
     * Help-link click event 5010 (qa_active), sent with empty properties.
     */
    private void report5010EventId() {
        FYPPointReportModel fypPointReportModel = new FYPPointReportModel();
        fypPointReportModel.setEventId("5010");
        fypPointReportModel.setEventName("qa_active");
        fypPointReportModel.setProperties("");
        FYPPointReport.getInstance().track(fypPointReportModel);
    }


}
