/*
 * Shows the guardian confirmation screen for a child's real-name certification, lets the guardian
 * agree or refuse, and drives FYRealNameCertificationController through an anonymous listener.
 * initView binds the views and creates the controller. initData then uses that controller to
 * request server text that replaces the built-in msg, and it reports that the page opened. Confirm
 * submits only after the agreement toggle is on and disables mSure until a listener callback
 * re-enables it or finishes the top activity. Close and refuse open confirmation dialogs whose
 * leaving action logs out and reports event 5026 with "0" or "2".
 */
package com.brivania.platform.businiss.realname.certification;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.brivania.platform.manager.FYCallBackActionManager;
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYRealNameCertificationFragment extends BaseFragemt implements View.OnClickListener {
    private ImageView ivClose;
    private TextView textconent;
    /**
     * This Button stands for the agreement state through its visibility: VISIBLE means agreed and
     * GONE means not yet agreed.
     */
    private Button checkbox;
    private LinearLayout fychecklayout;
    private RelativeLayout fycheckboxrelayout;
    private Button mCancel;
    private Button mSure;
    private FYRealNameCertificationController realNameCertificationController;
    private IFYRealNameListener listener;
    /**
     * Placeholder HTML shown until onRealNameExtend replaces it with the server text.
     */
    private String msg = "<font size=4px>" +
            "<font color=\"#333333\">" +
            "监护人：<br><br>" +
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;你好！您的被监护人申请账号实名认证，我们已为其开启隐私保护功能，若您选择同意认证，该账号可完成实名认证。若您选择拒绝，我们将删除已提交的被监护人全部信息并拒绝认证。" +
            "</font></font>";
    /**
     * Set from children_privacy_url in onRealNameExtend; until that reply arrives it is null.
     */
    private String url;
    private TextView webclause;

    @Override
    public int getLayoutId() {
        // Only orientation "0" selects the landscape layout; any other value, null included, keeps
        // portrait, because "0".equals(null) is false.
        int layoutId = FYResUtils.getLayoutId("fy_portrait_parents_certification");
        //如果是横屏，就加载横屏代码
        if ("0".equals(InitConfig.getInstance().getmOrientation())) {//横屏
            layoutId = FYResUtils.getLayoutId("fy_land_parents_certification");
        }
        return layoutId;
    }
    @Override
    public void initView(View view) {
        super.initView(view);
        // The back arrow is loaded from the application resources and set on ivClose below.
        Drawable back = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_left_back"));
        ivClose=view.findViewById(FYResUtils.getId("iv_close"));
        textconent=view.findViewById(FYResUtils.getId("textconent"));
        // The flag-taking Html.fromHtml exists only from API 24 (N); older devices use the
        // one-argument form. onRealNameExtend repeats this split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textconent.setText(Html.fromHtml(msg,Html.FROM_HTML_MODE_LEGACY));
        } else {
            textconent.setText(Html.fromHtml(msg));
        }
        checkbox=view.findViewById(FYResUtils.getId("fycheckbox"));
        fychecklayout=view.findViewById(FYResUtils.getId("fychecklayout"));
        fycheckboxrelayout=view.findViewById(FYResUtils.getId("fycheckboxrelayout"));
        mCancel=view.findViewById(FYResUtils.getId("mcancel"));
        mSure=view.findViewById(FYResUtils.getId("msure"));
        webclause=view.findViewById(FYResUtils.getId("webclause"));
        ivClose.setImageDrawable(back);
        ivClose.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);
        fycheckboxrelayout.setOnClickListener(this);
        checkbox.setOnClickListener(this);
        fychecklayout.setOnClickListener(this);
        webclause.setOnClickListener(this);
        // The controller is created last, because initData calls it as soon as it runs.
        initController();
    }

    @Override
    public void initData() {
        super.initData();
        realNameCertificationController.getServiceRealNameText("guardian_confirm");
        //於打開認證弹框時上报//
        report5025ResultEventId();
        // It uses the same event id 40018 as the controller's logs; only the desc text tells them
        // apart.
        LogService.init().desc("监护人认证业务-监护人确认页面")
                .eventId("40018")
                .report();
    }
    @Override
    public void managerPage(Bundle savedInstanceState) {
        super.managerPage(savedInstanceState);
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == FYResUtils.getId("iv_close")) {
            exitDialog();
       }else if(id==FYResUtils.getId("commitbtn")){

       }else if(id==FYResUtils.getId("webclause")){
            // url is still null if the page-text reply has not arrived or did not succeed.
            NavigaterUtil.openBrowser(url);

        }else if(id==FYResUtils.getId("mcancel")){
            refuseDialog();
            //拒绝
       }else if(id==FYResUtils.getId("msure")){
        // While the toggle is GONE, only a toast is shown and nothing is sent.
        if (checkbox.getVisibility() == View.GONE) {
            FYToast.show("请先阅读并同意儿童信息保护规则");
        } else {
            //点击继续认证
            report5026ResultEventId("1");
            // Success does not re-enable the button, because onGuardianSubmitSuccess finishes the
            // activity instead.
            mSure.setEnabled(false);
            realNameCertificationController.realName();
        }
        //同意
       }else if(id==FYResUtils.getId("fycheckbox")||id==FYResUtils.getId("fychecklayout")||id==FYResUtils.getId("fycheckboxrelayout")){
            // All three ids toggle the same state, so tapping the box, its row or its outer layout
            // has the same effect.
            if (checkbox.getVisibility() == View.GONE) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
                checkbox.setVisibility(View.GONE);
            }
        }
    }

    private void initController(){
        // The controller calls onGuardianSubmitSuccess, onLogout, onExit, onRealNameError and
        // onRealNameExtend; the two empty success methods are never reached from it.
        listener = new IFYRealNameListener() {
            @Override
            public void onRealNameSuccess(RealNameModel model) {

            }

            @Override
            public void onRealNameError(Map map) {
                LogService.init().desc("监护人认证业务-监护人确认失败")
                        .eventId("40018")
                        .report();
                // Every callback that ends or cancels an attempt re-enables mSure, which the
                // confirm click disables while the submission runs.
                mSure.setEnabled(true);
            }

            @Override
            public void onRealNameCancel(String cancel) {
                mSure.setEnabled(true);
            }

            @Override
            public void onRealNameExtend(Map map) {
                // The page-text reply also re-enables mSure, so a text reply arriving during a
                // submission unlocks the button early.
                mSure.setEnabled(true);
                // String.valueOf turns a missing content into the text "null"; a missing privacy url
                // stays null, and the clause then opens no browser.
                String content = String.valueOf(map.get("content"));
                url=(String) map.get("children_privacy_url");
                // unescapeJava turns escape sequences in the server text, such as a literal
                // backslash-n, into real characters before the HTML is parsed.
                String unescapeJava = StringEscapeUtils.unescapeJava(content);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textconent.setText(Html.fromHtml(unescapeJava,Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textconent.setText(Html.fromHtml(unescapeJava));
                }
            }

            @Override
            public void onLogout(LogoutModel model) {
                // Shows the server message, logs out of the platform, then closes the top
                // activity.
                mSure.setEnabled(true);
                FYToast.show(model.getMessage());
                FYPlatform.getInstance().logout();
                FYAPP.getInstance().getTopActivity().finish();
            }

            @Override
            public void onExit(UserExitModel model) {//退出游戏
                mSure.setEnabled(true);
                // The top activity is closed first, then the exit dialog is shown.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }

            @Override
            public void onGuardianRealNameSuccess(GuardianModel model) {

            }

            @Override
            public void onGuardianSubmitSuccess(GuardianRealNameModel model) {
                // Closes the page, confirms with a toast and hands the decoded model to
                // FYCallBackActionManager.
                FYAPP.getInstance().getTopActivity().finish();
                FYToast.show("实名认证成功");
                FYCallBackActionManager.getInstance().setGuardianRealNameSuccess(model);
            }
        };
        realNameCertificationController = new FYRealNameCertificationController(listener);
    }

    private void exitDialog(){
        InitConfig initConfig = InitConfig.getInstance();
        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // valid color, before the dialog is built.
        Drawable sureDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(initConfig.getThemeColor()));
        Drawable cancelDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        FYSmallPoPDialog dialog = new FYSmallPoPDialog();
        dialog.setTitleStr("提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#ff333333");
        dialog.setContentStr("确定退出账号？根据国家相关规定，未实名账号不可进入游戏。退出后，再次进入需要重新实名认证。");
        dialog.setContentSize(14);
        dialog.setHideBar(true);
        dialog.setContentColor("#ff333333");
        dialog.setmSuredrawabe(sureDrawable);
        // In this dialog the sure button means "continue", and onContinueClicked is empty, so
        // tapping it only closes the dialog.
        dialog.setmSureStr("继续认证");
        dialog.setmSureSize(14);
        dialog.setmSureColor(initConfig.getThemeColor());
        dialog.setmCancelColor("#ff999999");
        dialog.setmCancelStr("退出");
        dialog.setmCanceldrawabe(cancelDrawable);
        dialog.setmCancelSize(14);
        dialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onCancelClicked(String message) {
                // The cancel button ("退出") is the leaving action here: it logs, reports 5026 with
                // result "0", closes the page and logs out.
                LogService.init().desc("监护人认证业务-拒绝")
                        .eventId("40018")
                        .report();
                report5026ResultEventId("0");
                FYAPP.getInstance().getTopActivity().finish();
                FYPlatform.getInstance().logout();
            }

            @Override
            public void onContinueClicked(String message) {

            }
        });
        // Any exception from show is swallowed, so the dialog then silently does not appear.
        try {
            dialog.show(getFragmentManager(), "");
        } catch (Exception e) {}
    }

    /**
     * Here the roles are reversed: the sure button ("拒绝认证") refuses, and its handler reports 5026
     * with "2" after closing and logging out, while cancel only closes the dialog.
     */
    private void refuseDialog(){
        InitConfig initConfig = InitConfig.getInstance();
        Drawable sureDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(initConfig.getThemeColor()));
        Drawable cancelDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        FYSmallPoPDialog dialog = new FYSmallPoPDialog();
        dialog.setTitleStr("提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#ff333333");
        dialog.setContentStr("确定拒绝认证？我们将删除已提交的被监护人全部实名信息。");
        dialog.setContentSize(14);
        dialog.setContentColor("#ff333333");
        dialog.setContentLeft(true);
        dialog.setmSuredrawabe(sureDrawable);
        dialog.setmSureStr("拒绝认证");
        dialog.setmSureSize(15);
        dialog.setHideBar(true);
        dialog.setmSureColor(initConfig.getThemeColor());
        dialog.setmCancelColor("#ff999999");
        dialog.setmCancelStr("取消");
        dialog.setmCanceldrawabe(cancelDrawable);
        dialog.setmCancelSize(15);

        dialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String message) {
                FYAPP.getInstance().getTopActivity().finish();
                FYPlatform.getInstance().logout();
                report5026ResultEventId("2");
            }

            @Override
            public void onCancelClicked(String message) {

            }
        });
        try {
            // As in exitDialog, an exception from show is swallowed and the dialog is then not
            // shown.
            dialog.show(getFragmentManager(), "");
        } catch (Exception e) {
        }
    }
    /**
     * Sent from initData each time the page opens; unlike the result events, its properties are an
     * empty string rather than JSON.
     */
    private void report5025ResultEventId() {
        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5025");
        model.setEventName("guardian_authorization_start");
        model.setProperties("");
        FYPPointReport.getInstance().track(model);
    }

    /**
     * 上报认证结果的5026事件标识好
     * @param result
     * （1同意，2 拒绝，0 关闭）
     */
    private void report5026ResultEventId(String result) {
        // Builds the properties string as a JSON object, for example {"result":"1"} when the
        // guardian confirms.
        FYPPointReportModel model = new FYPPointReportModel();
        Map<Serializable,Serializable> extra = new HashMap<>();
        extra.put("result",result);
        JSONObject jsonObject = new JSONObject(extra);
        String extraJson = jsonObject.toString();
        model.setEventId("5026");
        model.setEventName("guardian_authorization_result");
        model.setProperties(extraJson);
        FYPPointReport.getInstance().track(model);
    }
}
