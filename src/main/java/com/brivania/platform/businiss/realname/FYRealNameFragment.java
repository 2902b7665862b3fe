/*
 * Draws the form where a user enters a name and ID number, submits it through FYRealNameController
 * and reacts to the outcome. initView binds the views, adds click handling and input watchers,
 * then creates the controller with an inline IFYRealNameListener. initData, which needs that
 * controller, loads the explanatory text and sends a start event. Submit disables the button and
 * each listener callback turns it back on, so one request runs per tap. Success either moves to a
 * guardian page or closes the screen; logout, exit and the close dialog also end the screen, and
 * point event 5009 records the result.
 */
package com.brivania.platform.businiss.realname;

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
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYCallBackActionManager;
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

public class FYRealNameFragment extends BaseFragemt implements View.OnClickListener {

    private EditText nameCode;
    private EditText cardCode;
    private Button commitbtn;
    private TextView commitquestion;
    private ImageView ivClose, ivCodeClear, ivNameClear;
    private IFYRealNameListener listener;
    /**
     * Created in initController with the listener below, so it is null until initView has run.
     */
    private FYRealNameController realNameController;
    private TextView textConent;
    /**
     * Help link from the server text reply. It is set in onRealNameExtend and opened by the
     * question link, so a tap before that reply passes null to the browser call.
     */
    private String url;
    private RelativeLayout titlebg;

    @Override
    public void onClick(View view) {
        // Resource ids are looked up by name at run time rather than being constants, so they are
        // resolved here and compared in an if-chain instead of a switch.
        int id_close = FYResUtils.getId("iv_close");
        int id_commitbtn = FYResUtils.getId("commitbtn");
        int id_commitquestion = FYResUtils.getId("commitquestion");
        int id_name_clear = FYResUtils.getId("iv_name_clear");
        int id_card_clear = FYResUtils.getId("iv_card_clear");

        int id = view.getId();
        if (id == id_close) {
            showExit();
        } else if (id == id_commitbtn) {
            // Disabled before the request so repeated taps cannot send again; the listener
            // callbacks re-enable it.
            commitbtn.setEnabled(false);
            String name = nameCode.getText().toString();
            String card = cardCode.getText().toString();

            realNameController.realName(name, card);
        } else if (id == id_commitquestion) {
            NavigaterUtil.openBrowser(url);
            report5010EventId();
        } else if (id == id_name_clear) {
            nameCode.setText("");
        } else if (id == id_card_clear) {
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
    public void managerPage(Bundle bundle) {
        super.managerPage(bundle);
    }

    @Override
    public int getLayoutId() {
        // The portrait layout is the default; when the configured orientation is "0", the
        // fy_land_realname layout is used instead.
        int layoutId = FYResUtils.getLayoutId("fy_portrait_realname");
        String orientation = InitConfig.getInstance().getmOrientation();
        if ("0".equals(orientation)) {
            layoutId = FYResUtils.getLayoutId("fy_land_realname");
        }
        return layoutId;
    }

    @Override
    public void initView(View v) {

        super.initView(v);
        int drawableId = FYResUtils.getDrawableId("fy_left_back");
        Drawable back = FYAPP.getInstance().getApplication().getResources().getDrawable(drawableId);
        nameCode = v.findViewById(FYResUtils.getId("namecode"));
        cardCode = v.findViewById(FYResUtils.getId("cardcode"));
        commitquestion = v.findViewById(FYResUtils.getId("commitquestion"));
        commitbtn = v.findViewById(FYResUtils.getId("commitbtn"));
        ivClose = v.findViewById(FYResUtils.getId("iv_close"));
        // The theme color comes from InitConfig as a color string that Color.parseColor must
        // accept.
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
        // Input watchers are attached before the controller is built; both are in place before
        // initData runs.
        initEdtext();
        initController();


    }


    @Override
    public void initData() {
        super.initData();
        // Uses realNameController from initController, so initView must have run first.
        realNameController.getServiceRealNameText();
        report5008EventId();
        // The no-extract flag keeps the keyboard from opening its full-screen edit box, which
        // matters mostly in landscape.
        nameCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        cardCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        LogService.init()
                .eventId("40014")
                .desc("页面显示-实名页面")
                .addExtra("message", "实名页面")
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
                // The clear icon shows only while the name field has text.
                if (s.toString().length() != 0) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
                // Button text is full white when both fields have text and half-transparent white
                // otherwise. The button stays enabled either way, so empty input is caught by the
                // controller's own check.
                if (s.toString().length()!=0&& cardCode.length()!=0){
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }else {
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
                if (s.toString().length() != 0) {
                    ivCodeClear.setVisibility(View.VISIBLE);
                } else {
                    ivCodeClear.setVisibility(View.GONE);
                }
                if (s.toString().length()!=0&& nameCode.length()!=0){
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }else {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                }
                // Caps the ID field at 18 characters; for example, a 20-character paste keeps the
                // first 18 and puts the cursor at the end. setText re-enters this watcher, but the
                // length is then 18, so nothing more is cut.
                if (s.length()>18){
                    cardCode.setText(s.subSequence(0,18));
                    Selection.setSelection(cardCode.getText(),18);
                }
            }
        });

        // 身份证号只允许输入数字和 X/x
        cardCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18) {
            // Rejects the whole inserted run if any character is not a digit, X or x, so pasting
            // "12a4" inserts nothing; otherwise src is kept unchanged. This override does not call
            // LengthFilter's own filter, so the 18-character cap comes from the watcher above.
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(src.charAt(i)) && !(src.charAt(i) == 'X') && !(src.charAt(i) == 'x')) {
                        return "";
                    }
                }
                return src;
            }
        }

        });
    }


    private void initController() {
        // Every callback that can follow a submit re-enables commitbtn, so the disable-on-tap
        // guard never leaves the form stuck.
        listener = new IFYRealNameListener() {
            @Override
            public void onRealNameError(Map map) {
                LogService.init()
                        .eventId("40008")
                        .desc("实名认证失败")
                        .report();
                commitbtn.setEnabled(true);
            }

            @Override
            public void onRealNameSuccess(RealNameModel model) {
                LogService.init()
                        .eventId("40008")
                        .desc("实名认证成功")
                        .report();
                commitbtn.setEnabled(true);

                // The model and its encrypted birthday are handed to the callback manager before
                // any page change.
                String birthday_encrypted = model.getBirthday_encrypted();
                FYCallBackActionManager.getInstance().setRealNameSuccess(model, birthday_encrypted);
                // Status 2 reports result "3" and swaps in the guardian page. Any other value
                // shows a toast, closes the top activity and reports "1".
                int guardian_status = model.getGuardian_status();
                //监护人状态
                if (guardian_status == 2) {
                    report5009ResultEventId("3");
                //跳转到监护人界面
                    FYRealNameFragmentManager.getInstance().switchPage("parerntRealName", "");
                } else {
                    FYToast.show("实名认证成功");
                    FYAPP.getInstance().getTopActivity().finish();
                    report5009ResultEventId("1");
                }

            }

            @Override
            public void onRealNameCancel(String msg) {
                commitbtn.setEnabled(true);

            }

            @Override
            public void onRealNameExtend(Map map) {
                commitbtn.setEnabled(true);

                String content = String.valueOf(map.get("content"));
                url = String.valueOf(map.get("problem_url"));
                String msg = StringEscapeUtils.unescapeJava(content);
                FYLog.d("onRealNameExtend_msg:" + msg);
                // The flags overload of Html.fromHtml exists from Android N; older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textConent.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textConent.setText(Html.fromHtml(msg));
                }
            }

            @Override
            public void onLogout(LogoutModel model) {
                // Reports "2", shows the server message, logs out and closes the top activity.
                report5009ResultEventId("2");
                commitbtn.setEnabled(true);
                FYToast.show(model.getMessage());
                FYPlatform.getInstance().logout();
                FYAPP.getInstance().getTopActivity().finish();
            }

            @Override
            public void onExit(UserExitModel model) {
                // Closes the top activity first, then shows the exit dialog through NavigaterUtil.
                commitbtn.setEnabled(true);
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }

            // The guardian callbacks have no action on this page.
            @Override
            public void onGuardianSubmitSuccess(GuardianRealNameModel model) {

            }

            @Override
            public void onGuardianRealNameSuccess(GuardianModel model) {

            }
        };
        realNameController = new FYRealNameController(listener);

    }


    /**
     * Builds and shows the leave-confirmation dialog. The sure button means continuing
     * verification and does nothing here, while cancel leaves the screen.
     */
    private void showExit() {
        InitConfig initConfig = InitConfig.getInstance();
        // The sure button uses the theme color and cancel uses grey; both drawables are built with
        // the same other arguments.
        Drawable mSuredrawabe = FYPDrawableUtil.getDrawable(
                FYAPP.getInstance().getApplication(),
                1, 100,
                Color.parseColor(initConfig.getThemeColor()));


        Drawable mCancelDrawabe = FYPDrawableUtil.getDrawable(
                FYAPP.getInstance().getApplication(),
                1, 100,
                Color.parseColor("#ff999999"));
        FYSmallPoPDialog exitPopWindow = new FYSmallPoPDialog();
        exitPopWindow.setTitleStr("提示");
        exitPopWindow.setTitleSize(16);
        exitPopWindow.setTitleColor("#ff333333");
        exitPopWindow.setContentStr("确定退出账号？根据国家相关规定，未实名账号不可进入游戏。退出后，再次进入需要重新实名认证。");
        exitPopWindow.setContentSize(14);
        exitPopWindow.setContentColor("#ff333333");
        exitPopWindow.setmSuredrawabe(mSuredrawabe);
        exitPopWindow.setmSureStr("继续认证");
        exitPopWindow.setmSureColor(initConfig.getThemeColor());
        exitPopWindow.setContentLeft(true); //设置左对齐
        exitPopWindow.setmCancelColor("#ff999999");
        exitPopWindow.setmCancelStr("退出");
        exitPopWindow.setmCanceldrawabe(mCancelDrawabe);
        exitPopWindow.setHideBar(true);//隐藏提示图标
        exitPopWindow.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onCancelClicked(String msg) {
                // Cancel logs the choice, reports result "0", closes the top activity and logs the
                // user out.
                LogService.init()
                        .desc("实名认证业务-实名认证结果")
                        .eventId("40008")
                        .addExtra("message", "取消实名认证，关闭页面")
                        .report();
                report5009ResultEventId("0");
                FYAPP.getInstance().getTopActivity().finish();
                FYPlatform.getInstance().logout();
            }

            @Override
            public void onContinueClicked(String msg) {

            }
        });

        // Any exception from show is swallowed, so the page just stays open without a dialog.
        try {
            exitPopWindow.show(this.getFragmentManager(), "");
        } catch (Exception e) {

        }

    }


    /**
     * Start event 5008 "idca_start" with properties {"action_mode":"0"}, sent from initData.
     */
    private void report5008EventId() {
        FYPPointReportModel fyppRealNameReportModel = new FYPPointReportModel();
        Map<String, Object> map = new HashMap<>();
        map.put("action_mode", "0");
        JSONObject jsonObject = new JSONObject(map);
        String propertiesJson = jsonObject.toString();
        fyppRealNameReportModel.setEventId("5008");
        fyppRealNameReportModel.setEventName("idca_start");
        fyppRealNameReportModel.setProperties(propertiesJson);
        FYPPointReport.getInstance().track(fyppRealNameReportModel);
    }

    /**
     * Same payload as the controller's method of this name: event 5009 "idca_result" with
     * {"result": resultID}. This page sends "0", "1", "2" or "3".
     */
    private void report5009ResultEventId(String resultID) {
        FYPPointReportModel fyppRealNameReportModel = new FYPPointReportModel();
        Map<String, Object> map = new HashMap<>();
        map.put("result", resultID);
        JSONObject jsonObject = new JSONObject(map);
        String propertiesJson = jsonObject.toString();
        fyppRealNameReportModel.setEventId("5009");
        fyppRealNameReportModel.setEventName("idca_result");
        fyppRealNameReportModel.setProperties(propertiesJson);
        FYPPointReport.getInstance().track(fyppRealNameReportModel);
    }

    /**
     * Help-link event 5010 "qa_active" with an empty properties string, sent after the browser is
     * opened.
     */
    private void report5010EventId() {
        FYPPointReportModel fyppRealNameReportModel = new FYPPointReportModel();
        fyppRealNameReportModel.setEventId("5010");
        fyppRealNameReportModel.setEventName("qa_active");
        fyppRealNameReportModel.setProperties("");
        FYPPointReport.getInstance().track(fyppRealNameReportModel);
    }


}
