/*
 * Shows the guardian real-name form, with name and ID fields, a submit button, a help link and a
 * close icon, and hands submissions to FYUserCenterParentRealNameController. initView finds the
 * views and builds the listener and controller. initData then loads the help text and reports the
 * start event, so it depends on initView having run first. Clicking submit disables the button,
 * and the listener callbacks re-enable it or leave the page. TextWatchers and an input filter
 * shape the fields. Tracking events 5023 and 5024 record the page opening and each outcome.
 */
package com.brivania.platform.businiss.usercenter.realname.parentrealname;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.businiss.usercenter.realname.IUserCenterRealNameListener;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYModelManager;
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
 * Clicks from all five clickable views come to onClick, which tells them apart by resource id.
 */
public class FYUserCenterParerntRealNameFragment extends BaseFragemt implements View.OnClickListener {

    private ImageView ivClose;
    private TextView textConent;
    private TextView commitquestion;
    private Button commitbtn;
    private EditText nameCode;
    private EditText cardCode;
    private ImageView ivCodeClear;
    private RelativeLayout titlebg;
    private IUserCenterRealNameListener listener;
    private FYUserCenterParentRealNameController realNameController;
    /**
     * Holds the help link from the last onRealNameExtend call and stays null until that text has
     * loaded.
     */
    private String url;
    private ImageView ivNameClear;

    @Override
    public int getLayoutId() {
        // The portrait id is looked up every time, but it is used only when the orientation
        // setting is not "0", which selects the landscape layout.
        int portraitID = FYResUtils.getLayoutId("fy_portrait_parent_realname");
        if ("0".equals(InitConfig.getInstance().getmOrientation())) {
            return FYResUtils.getLayoutId("fy_usercenter_land_parents_realname");
        }
        return portraitID;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        Drawable leftDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_left_back"));
        nameCode = rootView.findViewById(FYResUtils.getId("namecode"));
        cardCode = rootView.findViewById(FYResUtils.getId("cardcode"));
        commitquestion = rootView.findViewById(FYResUtils.getId("commitquestion"));
        commitbtn = rootView.findViewById(FYResUtils.getId("commitbtn"));
        ivClose = rootView.findViewById(FYResUtils.getId("iv_close"));
        ivNameClear = rootView.findViewById(FYResUtils.getId("iv_name_clear"));
        ivCodeClear = rootView.findViewById(FYResUtils.getId("iv_card_clear"));
        textConent = rootView.findViewById(FYResUtils.getId("textconent"));
        titlebg = rootView.findViewById(FYResUtils.getId("titlebg"));
        ivClose.setImageDrawable(leftDrawable);
        ivClose.setOnClickListener(this);
        commitbtn.setOnClickListener(this);
        commitquestion.setOnClickListener(this);
        ivCodeClear.setOnClickListener(this);
        ivNameClear.setOnClickListener(this);
        // The controller must exist before initData runs, because initData calls it to fetch the
        // help text.
        initController();
        initEdtext();
    }

    private void initController() {
        listener = new IUserCenterRealNameListener() {
            @Override
            public void onRealNameCancel(String code) {
                // Every failure or leave path re-enables the submit button, which onClick disabled
                // before sending.
                commitbtn.setEnabled(true);
            }

            @Override
            public void onRealNameSuccess(RealNameModel model) {
            }

            @Override
            public void onRealNameError(Map errormap) {
                commitbtn.setEnabled(true);
                // Codes are compared as strings. Local validation errors from the controller carry
                // -1, so an empty name reports result "2", while a server status of 3101629
                // reports "3".
                if("3101629".equals(String.valueOf(errormap.get("code")))){
                    report5024ResultEventId("3");
                }else {
                    report5024ResultEventId("2");
                }

            }

            @Override
            public void onRealNameExtend(Map textmap) {
                commitbtn.setEnabled(true);
                String content = String.valueOf(textmap.get("content"));
                // String.valueOf turns a missing key into the text "null", so url and content are
                // never Java null after this point.
                url = String.valueOf(textmap.get("problem_url"));
                String unescaped = StringEscapeUtils.unescapeJava(content);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    textConent.setText(Html.fromHtml(unescaped,Html.FROM_HTML_MODE_LEGACY));
                }else {
                    textConent.setText(Html.fromHtml(unescaped));
                }

            }

            @Override
            public void onLogout(LogoutModel model) {
                commitbtn.setEnabled(true);
                FYToast.show(model.getMessage());
                // Logs the platform out and then closes the top activity, after the toast has been
                // queued with the server message.
                FYPlatform.getInstance().logout();
                FYAPP.getInstance().getTopActivity().finish();
            }

            @Override
            public void onExit(UserExitModel model) {
                commitbtn.setEnabled(true);
                // The top activity is finished before the exit dialog is requested.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }

            @Override
            public void onGuardianRealNameSuccess(GuardianModel model) {
                // The guardian model is stored globally before switching to the
                // "realNameCertification" page. The button stays disabled because this page is
                // left.
                FYModelManager.getInstance().setGuardianModel(model);
                UserCenterFragmentManager.getInstance().switchPage("realNameCertification", "");
                report5024ResultEventId("1");
            }

            @Override
            public void onGuardianSubmitSuccess(GuardianRealNameModel realname) {

            }
        };
        realNameController = new FYUserCenterParentRealNameController(listener);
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
                // The clear icon follows this field's emptiness. The button text turns white only
                // when both fields have text and is 50% transparent otherwise, but this changes
                // only the colour and not whether the button can be clicked.
                if (s.toString().length() != 0) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
                if (s.toString().length() != 0&&cardCode.length()!=0) {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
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
                // This mirrors the name watcher, with the roles of the two fields swapped.
                if (s.toString().length() != 0) {
                    ivCodeClear.setVisibility(View.VISIBLE);
                } else {
                    ivCodeClear.setVisibility(View.GONE);
                }
                if (s.toString().length() != 0&&nameCode.length()!=0) {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                }
            }
        });

        // 身份证号最多18位，只允许数字和X/x
        cardCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18) {
            // The override replaces LengthFilter's own trimming with an all-or-nothing check.
            // Returning "" drops the whole insertion, so pasting "12a" inserts nothing because of
            // the 'a'.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The limit counts the current text less the replaced range, plus the trimmed
                // incoming text. For example, with 17 characters present, pasting "12" is
                // rejected outright rather than cut to one character.
                if (cardCode.getText().toString().length() - (dend - dstart) + source.toString().trim().length() > 18) {
                    return "";
                }
                // Only the incoming range from start to end is checked. Character.isDigit also
                // accepts non-ASCII digits, and X or x may appear at any position, not only last.
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i)) && !(source.charAt(i) == 'X') && !(source.charAt(i) == 'x')) {
                        return "";
                    }
                }
                return source;
            }
        }});
    }

    @Override
    public void initData() {
        super.initData();
        LogService.init().desc("监护人认证业务-页面").eventId("40008").report();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from opening its full-screen edit view, so the
        // form stays visible in landscape.
        nameCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        cardCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The type string "guardian" selects which text the server returns. The reply arrives
        // later through onRealNameExtend.
        realNameController.getServiceRealNameText("guardian");
        report5023ResultEventId("0");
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
    public void managerPage(Bundle args) {
        super.managerPage(args);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared through FYResUtils lookups rather than R constants, so the layout ids
        // must match these names in both orientations.
        int id = v.getId();
        if (id == FYResUtils.getId("iv_close")) {
            // Closing reports result "0" after asking the manager to switch to the
            // "backparerntRealName" page.
            UserCenterFragmentManager.getInstance().switchPage("backparerntRealName", "");
            report5024ResultEventId("0");
        } else if (id == FYResUtils.getId("commitbtn")) {
            // Disabling before the request blocks repeated submissions until a listener callback
            // re-enables the button or the page is left.
            commitbtn.setEnabled(false);
            String name = nameCode.getText().toString();
            String idcard = cardCode.getText().toString();
            realNameController.realName(name, idcard);
        } else if (id == FYResUtils.getId("commitquestion")) {
            // Opens whatever url the last text load set, and before that load it passes null.
            NavigaterUtil.openBrowser(url);
        } else if (id == FYResUtils.getId("iv_name_clear")) {
            nameCode.setText("");
        } else if (id == FYResUtils.getId("iv_card_clear")) {
            cardCode.setText("");
        }
    }

    private void showExit() {
    }

    /**
     * Builds a one-key JSON object, for example {"result":"0"} when the page opens, and tracks it
     * as event 5023.
     */
    private void report5023ResultEventId(String result) {
        FYPPointReportModel fyppointreportmodel = new FYPPointReportModel();
        //发送给服务端的json数据
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("result", result);
        JSONObject jsonObject = new JSONObject(hashMap);
        String jsonProperty = jsonObject.toString();
        // 打点的事件ID
        fyppointreportmodel.setEventId("5023");
        // 打点的事件名称
        fyppointreportmodel.setEventName("guardian_idca_start");
        // 打点的json数据
        fyppointreportmodel.setProperties(jsonProperty);
        FYPPointReport.getInstance().track(fyppointreportmodel);
    }

    /**
     * Called from error, success and close paths, so each visit can produce several 5024 events. A
     * failed attempt followed by closing sends "2" and then "0".
     */
    private void report5024ResultEventId(String result) {
        /**
         * 认证结果
         * 1：成功
         * 2：失败
         * 3：错误码3101629
         * 0：关闭页面
         */
        FYPPointReportModel fyppointreportmodel = new FYPPointReportModel();
        //发送给服务端的json数据
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("result", result);
        JSONObject jsonObject = new JSONObject(hashMap);
        String jsonProperty = jsonObject.toString();
        // 打点的事件ID
        fyppointreportmodel.setEventId("5024");
        // 打点的事件名称
        fyppointreportmodel.setEventName("guardian_idca_result");
        // 打点的json数据
        fyppointreportmodel.setProperties(jsonProperty);
        FYPPointReport.getInstance().track(fyppointreportmodel);
    }
}
