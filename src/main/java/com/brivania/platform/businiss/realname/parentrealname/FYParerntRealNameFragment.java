/*
 * Shows the guardian identity form, collects a name and an ID number of up to 18 characters, and
 * passes them to FYParentRealNameController, whose callbacks decide what the page does next.
 * initView binds the views and click handlers, builds the controller and installs the input
 * watchers. initData then requests the page text, whose reply also fills the url used by the help
 * link. Results come back through an anonymous IFYRealNameListener: guardian success stores the
 * model and switches page, errors re-enable submit, and logout or exit close the top activity.
 * Tracking events 5023 and 5024 and log event 40018 record the page view and each outcome.
 */
package com.brivania.platform.businiss.realname.parentrealname;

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
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.FYRealNameFragmentManager;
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
 * function: 监护人实名认证
 */

public class FYParerntRealNameFragment extends BaseFragemt implements View.OnClickListener {
    private EditText nameCode;
    private EditText cardCode;
    private TextView commitquestion;
    private Button commitbtn;
    private ImageView ivClose;
    private IFYRealNameListener listener;
    /**
     * Created in initController during initView; initData depends on it already existing.
     */
    private FYParentRealNameController realNameController;

    private ImageView ivNameClear;
    private ImageView ivCodeClear;
    private TextView textConent;
    private RelativeLayout titlebg;
    /**
     * Target of the help link. It stays null until onRealNameExtend delivers "problem_url".
     */
    private String url;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == FYResUtils.getId("iv_close")) {
            showExit();
        } else if (id == FYResUtils.getId("commitbtn")) {
            // Disabled before the request so repeated taps cannot send duplicate submissions.
            // Every non-empty callback except onGuardianRealNameSuccess turns it back on.
            commitbtn.setEnabled(false);
            // The input is sent without trimming.
            String name = nameCode.getText().toString();
            String code = cardCode.getText().toString();
            realNameController.realName(name, code);
        } else if (id == FYResUtils.getId("commitquestion")) {
            // url is set only by onRealNameExtend, so a tap before the text reply arrives passes
            // null.
            NavigaterUtil.openBrowser(url);
        } else if (id == FYResUtils.getId("iv_name_clear")) {
            nameCode.setText("");
        } else if (id == FYResUtils.getId("iv_card_clear")) {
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
        // The portrait layout is the default; only orientation value "0" selects the landscape
        // layout.
        int layoutId = FYResUtils.getLayoutId("fy_portrait_parent_realname");
        String orientation = InitConfig.getInstance().getmOrientation();
        if ("0".equals(orientation)) {
            layoutId = FYResUtils.getLayoutId("fy_land_parents_realname");
        }

        return layoutId;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        final Drawable goBack = FYAPP.getInstance()
                .getApplication()
                .getResources()
                .getDrawable(FYResUtils.getDrawableId("fy_left_back"));

        nameCode = rootView.findViewById(FYResUtils.getId("namecode"));
        cardCode = rootView.findViewById(FYResUtils.getId("cardcode"));
        commitquestion = rootView.findViewById(FYResUtils.getId("commitquestion"));
        commitbtn = rootView.findViewById(FYResUtils.getId("commitbtn"));
        ivClose = rootView.findViewById(FYResUtils.getId("iv_close"));
        // The help link takes the configured theme colour. Color.parseColor throws if that config
        // string is not a valid colour.
        commitquestion.setTextColor(Color.parseColor(InitConfig.getInstance().getThemeColor()));
        ivNameClear = rootView.findViewById(FYResUtils.getId("iv_name_clear"));
        ivCodeClear = rootView.findViewById(FYResUtils.getId("iv_card_clear"));
        textConent = rootView.findViewById(FYResUtils.getId("textconent"));
        titlebg = rootView.findViewById(FYResUtils.getId("titlebg"));


        ivClose.setImageDrawable(goBack);


        ivClose.setOnClickListener(this);
        commitbtn.setOnClickListener(this);
        commitquestion.setOnClickListener(this);
        ivCodeClear.setOnClickListener(this);
        ivNameClear.setOnClickListener(this);
        // The controller must exist before initData runs, because initData uses it to request the
        // page text.
        initController();

        initEdtext();

    }

    @Override
    public void initData() {
        super.initData();
        nameCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        cardCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Requests the "guardian" text. The reply arrives in onRealNameExtend, which sets both the
        // displayed content and url, and also re-enables submit.
        realNameController.getServiceRealNameText("guardian");

        //上报
        report5023ResultEventId("0");

        LogService.init().eventId("40018").desc("监护人认证业务-页面")
                .report();
    }

    private void initEdtext() {

        //监听输入框
        nameCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear icon is visible only while the name field has text.
                if (!s.toString().equals("")) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
                // Submit text is full white only when both fields are non-empty, and
                // half-transparent white otherwise. The button stays clickable either way, so
                // realName's empty checks still apply.
                if (s.toString().length() != 0 && cardCode.length() != 0) {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                }
            }
        });
        cardCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (!s.toString().equals("")) {
                    ivCodeClear.setVisibility(View.VISIBLE);
                } else {
                    ivCodeClear.setVisibility(View.GONE);
                }
                // Mirrors the name watcher: white submit text only when both fields hold text.
                if (s.toString().length() != 0 && nameCode.length() != 0) {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                }

                // Keeps the ID at 18 characters at most. For example, a 20-character value is cut
                // to its first 18 and the cursor is moved to the end; the setText call re-enters
                // this watcher once with length 18, which does not truncate again.
                if (s.length() > 18) {
                    cardCode.setText(s.subSequence(0, 18));
                    Selection.setSelection(cardCode.getText(), 18);
                }

            }
        });
        // 身份证号只允许数字和 X/x，最长 18 位
        cardCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18) {
            // Rejects the whole inserted chunk if any character in it is not a digit, X or x.
            // Typing or pasting "12a4" inserts nothing, while "1234" is kept unchanged. Returning
            // source as is accepts the input.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i))
                            && !(source.charAt(i) == 'X') && !(source.charAt(i) == 'x')   ) {
                        return "";
                    }
                }
                return source;
            }
        }});

    }

    /**
     * 初始化controller
     */
    private void initController() {
        // Every controller result lands here. The two general success callbacks are left empty
        // because this page only uses the guardian path.
        listener = new IFYRealNameListener() {
            @Override
            public void onRealNameSuccess(RealNameModel realNameModel) {
            }

            @Override
            public void onRealNameError(Map map) {
                commitbtn.setEnabled(true);
                LogService.init().desc("监护人认证业务-实名认证服务失败")
                        .eventId("40018")
                        .report();

                // Error code 3101629 reports result "3" to event 5024. Every other error,
                // including the local -1 checks, reports "2".
                if ("3101629".equals(String.valueOf(map.get("code")))) {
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
                commitbtn.setEnabled(true);
                String realNameString = String.valueOf(map.get("content"));
                url = String.valueOf(map.get("problem_url"));
                // Java-style escape sequences in the content are undone before it is rendered as
                // HTML. API 24 and later use the explicit legacy mode; older versions use the
                // single-argument fromHtml.
                realNameString = StringEscapeUtils.unescapeJava(realNameString);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textConent.setText(Html.fromHtml(realNameString, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textConent.setText(Html.fromHtml(realNameString));
                }
            }

            @Override
            public void onLogout(LogoutModel logoutModel) {
                commitbtn.setEnabled(true);
                FYToast.show(logoutModel.getMessage());
                // Shows the server message, logs the platform out and closes the topmost activity.
                FYPlatform.getInstance().logout();
                FYAPP.getInstance().getTopActivity().finish();
            }

            @Override
            public void onExit(UserExitModel userExitModel) {
                commitbtn.setEnabled(true);
                // Closes the top activity first, then shows the exit dialog.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }

            @Override
            public void onGuardianRealNameSuccess(GuardianModel model) {
                // Reports result "1" to event 5024, stores the guardian model in FYModelManager,
                // then switches to the "realNameCertification" page.
                report5024ResultEventId("1");
                LogService.init().desc("监护人认证业务-实名认证成功").eventId("40018").report();
                FYModelManager.getInstance().setGuardianModel(model);
                FYRealNameFragmentManager.getInstance().switchPage("realNameCertification", "");
            }

            @Override
            public void onGuardianSubmitSuccess(GuardianRealNameModel model) {

            }
        };
        realNameController = new FYParentRealNameController(listener);
    }

    private void showExit() {

        // Opened by the close button. The themed "continue" button only dismisses the dialog. The
        // grey "exit" button closes the top activity, logs out and reports result "0" to event
        // 5024.
        InitConfig config = InitConfig.getInstance();

        Drawable mSuredrawabe = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(config.getThemeColor()));

        Drawable mCanceldrawabe = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));

        FYSmallPoPDialog dialog = new FYSmallPoPDialog();
        dialog.setTitleStr("提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#ff333333");
        dialog.setContentStr("确定退出账号？根据国家相关规定，未实名账号不可进入游戏。退出后，再次进入需要重新实名认证。");
        dialog.setContentSize(14);
        dialog.setContentLeft(true);
        dialog.setContentColor("#ff333333");
        dialog.setmSuredrawabe(mSuredrawabe);
        dialog.setmSureStr("继续认证");
        dialog.setmSureSize(15);
        dialog.setmSureColor(config.getThemeColor());
        dialog.setHideBar(true);
        dialog.setmCancelColor("#ff999999");
        dialog.setmCancelStr("退出");
        dialog.setmCanceldrawabe(mCanceldrawabe);
        dialog.setmCancelSize(15);
        dialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onCancelClicked(String message) {
                FYAPP.getInstance().getTopActivity().finish();
                FYPlatform.getInstance().logout();
                report5024ResultEventId("0");
            }

            @Override
            public void onContinueClicked(String message) {
            }
        });
        // Any exception while showing the dialog is swallowed, so the close button then shows
        // nothing.
        try {
            dialog.show(getFragmentManager(), "");
        } catch (Exception e) {
        }
    }

    /**
     * Sends event 5023 "guardian_idca_start" with properties serialized as a JSON object holding
     * only result, e.g. {"result":"0"}.
     */
    private void report5023ResultEventId(String result) {
        FYPPointReportModel model = new FYPPointReportModel();

        Map<String, Object> params = new HashMap<>();
        params.put("result", result);
        String properties = new JSONObject(params).toString();
        model.setEventId("5023");
        model.setEventName("guardian_idca_start");
        model.setProperties(properties);
        FYPPointReport.getInstance().track(model);
    }

    /**
     * Built the same way as the 5023 report, under event 5024 "guardian_idca_result". This page
     * sends "0" on exit from the dialog, "1" on success, "2" on a general error and "3" for error
     * code 3101629.
     */
    private void report5024ResultEventId(String result) {
        FYPPointReportModel model = new FYPPointReportModel();
        Map<String, Object> params = new HashMap<>();

        params.put("result", result);
        String properties = new JSONObject(params).toString();

        model.setEventId("5024");
        model.setEventName("guardian_idca_result");
        model.setProperties(properties);

        FYPPointReport.getInstance().track(model);
    }
}
