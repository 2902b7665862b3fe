/*
 * Shows the guardian consent page, where the guardian reads a notice, ticks the consent box and
 * then confirms or refuses certification. initView binds the views, shows a built-in notice and
 * creates the controller through initController. initData then asks for the "guardian_confirm"
 * text and reports the page events. Confirming needs the box ticked: it reports result "1",
 * disables the confirm button and submits. The listener callbacks re-enable the button or leave
 * the page. Refusing asks again in a dialog and, if accepted, goes back with result "2". Closing
 * the page reports result "0".
 */
package com.brivania.platform.businiss.usercenter.realname.certification;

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
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.businiss.usercenter.realname.IUserCenterRealNameListener;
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
import com.brivania.platform.util.FYPDrawableUtil;
import com.brivania.platform.util.NavigaterUtil;
import org.apache.commons.text.StringEscapeUtils;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FYUserCenterRealNameCertificationFragment extends BaseFragemt implements View.OnClickListener {
    /**
     * Built in initController and handed to the controller, this listener is the only route by
     * which server results reach this page.
     */
    private IUserCenterRealNameListener listener;
    private FYUserCenterRealNameCertificationController realNameCertificationController;
    private ImageView ivClose;
    private TextView textconent;
    //复选框勾选
    private Button checkbox;
    private LinearLayout fychecklayout;
    private RelativeLayout fycheckboxrelayout;
    /**
     * This HTML notice is shown until the server text arrives. In onRealNameExtend a local
     * variable with the same name shadows this field.
     */
    private String msg = "<font size=4px><font color=\"#333333\">监护人：<br><br>    &nbsp;&nbsp;&nbsp;&nbsp;" +
            "&nbsp;&nbsp;&nbsp;&nbsp;你好！您的被监护人申请账号实名认证，我们已为其开启隐私保护功能，若您选择同意认证，该账号可完成实" +
            "名认证。若您选择拒绝，我们将删除已提交的被监护人全部信息并拒绝认证。</font></font>";

    private TextView webclause;
    /**
     * Stays null until onRealNameExtend supplies the privacy URL, so a tap on the clause link
     * before the text loads passes null to openBrowser.
     */
    private String url;
    private Button mCancel;
    private Button mSure;


    @Override
    public void onClick(View view) {
        // View ids are looked up by name at runtime through FYResUtils, which is why each branch
        // compares against a resolved id rather than a constant.
        if(view.getId() == FYResUtils.getId("iv_close")){
            UserCenterFragmentManager.getInstance().switchPage("backRealNameCertification", "");
            report5026ResultEventId("0");
        }
        else if(view.getId() == FYResUtils.getId("commitbtn")){

        }
        else if (view.getId() == FYResUtils.getId("webclause")){
            NavigaterUtil.openBrowser(url);
        }
        else if (view.getId() == FYResUtils.getId("mcancel")){
           // Refusing only opens a second confirmation here, and no request is sent to the server.
           refuseDialog();
        }else if (view.getId() == FYResUtils.getId("msure")){
            // 复选框可见即表示已勾选
            if (checkbox.getVisibility() == View.GONE) {
                FYToast.show("请先阅读并同意儿童信息保护规则");
                return;
            }
            report5026ResultEventId("1");
            // The button stays disabled while the request is pending so that repeated taps do not
            // submit twice. onRealNameError, onLogout and onExit re-enable it, while
            // onGuardianSubmitSuccess leaves the page instead.
            mSure.setEnabled(false);
            realNameCertificationController.realName();

        }
        else if (view.getId() == FYResUtils.getId("fycheckbox") || view.getId() == FYResUtils.getId("fychecklayout")
                || view.getId() == FYResUtils.getId("fycheckboxrelayout")){
            // The box, its row and its layout all toggle the same visibility, so tapping the label
            // acts like tapping the box.
            if (checkbox.getVisibility() == View.GONE) {
                checkbox.setVisibility(View.VISIBLE);
            }
            else {
                checkbox.setVisibility(View.GONE);
            }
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

        // Portrait is the default layout, and an orientation setting of "0" switches to the
        // landscape layout.
        int layoutId = FYResUtils.getLayoutId("fy_usercenter_portrait_parents_certification");
        if ("0".equals(InitConfig.getInstance().getmOrientation())) {
            layoutId = FYResUtils.getLayoutId("fy_usercenter_land_parents_certification");
        }
        return layoutId;

    }

    @Override
    public void initView(View view) {
        super.initView(view);

        // The back icon is loaded from the application's resources and placed on the close button
        // further down.
        Drawable drawabe = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_left_back"));



        ivClose =view.findViewById(FYResUtils.getId("iv_close"));
        textconent = view.findViewById(FYResUtils.getId("textconent"));
        // On API 24 and later the two-argument fromHtml is used with legacy mode, and older
        // versions fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            textconent.setText(Html.fromHtml(msg,Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            textconent.setText(Html.fromHtml(msg));
        }
        webclause = view.findViewById(FYResUtils.getId("webclause"));

        checkbox = view.findViewById(FYResUtils.getId("fycheckbox"));
        fychecklayout = view.findViewById(FYResUtils.getId("fychecklayout"));
        fycheckboxrelayout = view.findViewById(FYResUtils.getId("fycheckboxrelayout"));


        mCancel =view.findViewById(FYResUtils.getId("mcancel"));
        mSure = view.findViewById(FYResUtils.getId("msure"));

        ivClose.setImageDrawable(drawabe);

        // Every clickable view shares the onClick handler above, which dispatches on the view id.
        ivClose.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);
        fycheckboxrelayout.setOnClickListener(this);
        checkbox.setOnClickListener(this);
        fychecklayout.setOnClickListener(this);
        webclause.setOnClickListener(this);
        // The controller is created last here, and initData uses it, so initView must run before
        // initData.
        initController();
    }

    @Override
    public void initData() {
        super.initData();
        // The reply to this request replaces the built-in notice through onRealNameExtend and also
        // supplies the privacy URL.
        realNameCertificationController.getServiceRealNameText("guardian_confirm");
        report5025ResultEventId();
        LogService.init()
                .desc("监护人认证业务-确认页面")
                .eventId("40008")
                .report();
    }


    private void initController(){
        // Every callback that keeps the user on this page re-enables the confirm button that the
        // msure branch disabled.
        listener =new IUserCenterRealNameListener() {
            @Override
            public void onRealNameSuccess(RealNameModel model) {
                FYToast.show("实名认证成功");
                mSure.setEnabled(true);
            }

            @Override
            public void onRealNameError(Map map) {
                mSure.setEnabled(true);
            }

            @Override
            public void onRealNameCancel(String errcode) {
                mSure.setEnabled(true);
            }

            @Override
            public void onRealNameExtend(Map map) {
                mSure.setEnabled(true);
                // A missing content value becomes the text "null" here instead of throwing.
                String content = String.valueOf(map.get("content"));
                url = (String) map.get("children_privacy_url");
                String msg = StringEscapeUtils.unescapeJava(content);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    textconent.setText(Html.fromHtml(msg,Html.FROM_HTML_MODE_LEGACY));
                }
                else {
                    textconent.setText(Html.fromHtml(msg));
                }

            }

            @Override
            public void onLogout(LogoutModel model) {
                mSure.setEnabled(true);
                FYToast.show(model.getMessage());
                //类似登出
                FYPlatform.getInstance().logout();
                FYAPP.getInstance().getTopActivity().finish();
            }

            @Override
            public void onExit(UserExitModel model) {
                mSure.setEnabled(true);
                // The top activity is closed before the exit dialog is shown.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();

            }


            @Override
            public void onGuardianSubmitSuccess(GuardianRealNameModel guardianRealNameModel) {
                FYToast.show("实名认证成功");
                // The page goes back first, and then the submission result is stored in
                // FYCallBackActionManager for other code to pick up.
                UserCenterFragmentManager.getInstance().switchPage("backRealNameCertification", "");
                FYCallBackActionManager.getInstance().setGuardianRealNameSuccess(guardianRealNameModel);
            }

            @Override
            public void onGuardianRealNameSuccess(GuardianModel guardianModel) {

            }

        };
        realNameCertificationController = new FYUserCenterRealNameCertificationController(listener);
    }


    private void refuseDialog() {
        InitConfig instance = InitConfig.getInstance();
        // The refuse button is tinted with the configured theme color and the cancel button with
        // grey. The theme color must be a string that Color.parseColor accepts, or an
        // IllegalArgumentException is thrown.
        Drawable refuseDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(instance.getThemeColor()));
        Drawable cancelDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        FYSmallPoPDialog dialog = new FYSmallPoPDialog();
        dialog.setTitleStr("提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#ff333333");
        dialog.setContentStr("确定拒绝认证？我们将删除已提交的被监护人全部实名信息。");
        dialog.setContentSize(14);
        dialog.setContentColor("#ff333333");
        dialog.setmSuredrawabe(refuseDrawable);
        dialog.setmSureStr("拒绝认证");
        dialog.setmSureSize(14);
        dialog.setmSureColor(instance.getThemeColor());

        dialog.setmCancelColor("#ff999999");
        dialog.setmCancelStr("取消");
        dialog.setmCanceldrawabe(cancelDrawable);
        dialog.setmCancelSize(14);
        dialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {

            @Override
            public void onContinueClicked(String type) {
                // Accepting the refusal only goes back and reports result "2". No refusal is sent
                // to the server from this page.
                UserCenterFragmentManager.getInstance().switchPage("backRealNameCertification", "");
                report5026ResultEventId("2");
            }

            @Override
            public void onCancelClicked(String cancel) {

            }
        });
        try{
            dialog.show(getFragmentManager(),"");
        }catch (Exception e){

        }
    }

    private void report5025ResultEventId(){
        // Unlike event 5026, this start event carries an empty properties string.
        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5025");
        model.setEventName("guardian_authorization_start");
        model.setProperties("");

        FYPPointReport.getInstance().track(
                model
        );
    }

    /**
     * Sends event 5026 with properties as JSON, e.g. result = "1" gives {"result":"1"}.
     */
    private void report5026ResultEventId(String result){
        // The result values reported from this page are "0" when the page is closed, "1" when
        // consent is submitted and "2" when refusal is accepted.
        FYPPointReportModel model = new FYPPointReportModel();
        HashMap map = new HashMap();
        map.put("result", result);
        JSONObject jsonObject = new JSONObject(map) ;
        String properties = jsonObject.toString() ;
        model.setEventId("5026");
        model.setEventName("guardian_authorization_result");
        model.setProperties(properties);

        FYPPointReport.getInstance().track(
                model
        );
    }

    private void exitDialog() {

    }


    /**
     * Same shape as 5026 but for event 5024 ("guardian_idca_result"), e.g. result = "0" gives
     * {"result":"0"}.
     */
    private void report5024ResultEventId(String result){
        FYPPointReportModel model = new FYPPointReportModel();
        HashMap map = new HashMap();
        map.put("result", result);
        JSONObject jsonObject = new JSONObject(map) ;
        String properties = jsonObject.toString() ;
        model.setEventId("5024");
        model.setEventName("guardian_idca_result");
        model.setProperties(properties);

        FYPPointReport.getInstance().track(
                model
        );
    }


}
