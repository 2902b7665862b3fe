/*
 * Screen where a guardian agrees to or refuses a ward's real-name certification. initView wires
 * the views to this click handler and builds the controller, and initData then loads the privacy
 * URL, the businessStatus argument and any server-supplied notice text. Agreeing requires the
 * consent toggle, reads the tokens left in FYModelManger by earlier steps, and submits them
 * through the controller. The controller's callbacks decide whether to report success, show an
 * anti-addiction tip, or re-enable the button with an error toast. Closing and refusing go through
 * confirmation dialogs that report failure (or the offline callback) to FYANCallbackManager and
 * finish the top activity.
 */
package com.brivania.antiaddiction.businiss.certification;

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

import com.brivania.antiaddiction.base.BaseFragment;
import com.brivania.antiaddiction.businiss.IFYRealNameListener;
import com.brivania.antiaddiction.config.Const;
import com.brivania.antiaddiction.manager.FYANCallbackManager;
import com.brivania.antiaddiction.manager.FYANUserManager;
import com.brivania.antiaddiction.manager.FYModelManger;
import com.brivania.antiaddiction.model.FYGuardianRealNameResult;
import com.brivania.antiaddiction.model.FYRealNameResult;
import com.brivania.antiaddiction.model.FYSubGuardianRealNameResult;
import com.brivania.antiaddiction.navigater.FYANNavigater;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.FYANLogoController;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYBaseToast;
import com.brivania.core.utils.FYDrawableUtil;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;
import org.apache.commons.text.StringEscapeUtils;
import com.brivania.core.widget.FYSmallPoPDialog;

import java.util.Map;

public class FYRealNameCertificationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shows the notice; filled from the default HTML in initView and possibly replaced in
     * initData.
     */
    private TextView textconent;//文字
    /**
     * Its visibility stands in for the consent state: VISIBLE means the guardian has agreed, GONE
     * means not.
     */
    private Button checkbox;
    private LinearLayout fychecklayout;
    private RelativeLayout fycheckboxrelayout;
    private Button mCancel;
    private Button mSure;
    private TextView webclause;
    private FYRealNameCertificationController controller;
    private ImageView ivClose;
    /**
     * Read from the "businessStatus" argument; stays 0 when no arguments are set. It is passed to
     * every FYANCallbackManager call.
     */
    private int businessStatus;
    /**
     * Default notice text, shown until initData replaces it with the server's guardian message.
     */
    private String content = "<font size=4px><font color=\"#333333\">监护人：<br><br>" +
            "    &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;你好！您的被监护人申请账号实名认证，我们已为其开启隐私保护功能，" +
            "若您选择同意认证，该账号可完成实名认证。若您选择拒绝，我们将删除已提交的被监护人全部信息并拒绝认证。" +
            "</font></font>";
    /**
     * Children's privacy page from the init config, opened by the clause link.
     */
    private String url;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == FYResUtils.getId("iv_close")) {
            exitDialog();
        } else if (id == FYResUtils.getId("commitbtn")) {
            // 该按钮不做处理
        } else if (id == FYResUtils.getId("webclause")) {
            FYANNavigater.openBrowser(url);
        } else if (id == FYResUtils.getId("mcancel")) {
            refuseDialog();
        } else if (id == FYResUtils.getId("msure")) {
            // Submission is blocked until the consent toggle is on, and a toast asks the guardian
            // to read and agree to the child-protection rules first.
            if (checkbox.getVisibility() == View.GONE) {
                FYBaseToast.show("请先阅读并同意儿童信息保护规则");
                return;
            }
            report5026ResultEventId("1");
            // Both results come from earlier certification steps; this branch assumes they and the
            // user info are present.
            FYGuardianRealNameResult guardianResult = FYModelManger.getInstance().getGuardianRealNameResult();
            FYRealNameResult realNameResult = FYModelManger.getInstance().getRealNameResult();

            String union_id = FYANUserManager.getInstance().getUserInfo().getUnionId();
            String player_token = realNameResult.getPlayer_token();
            String guardian_token = guardianResult.getGuardian_token();
            // Disabled to prevent duplicate submissions; both controller callbacks re-enable it.
            mSure.setEnabled(false);
            controller.submitGuardianPlayer(union_id, player_token, guardian_token);
        } else if (id == FYResUtils.getId("fycheckbox") ||
                id == FYResUtils.getId("fychecklayout") ||
                id == FYResUtils.getId("fycheckboxrelayout")) {
            // Any of the three consent views flips the same state, so the whole row acts as one
            // toggle.
            if (checkbox.getVisibility() == View.GONE) {
                checkbox.setVisibility(View.VISIBLE);
            } else {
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
    public void managerPage(Bundle arguments) {
        super.managerPage(arguments);
    }

    @Override
    public int getLayoutId() {
        int id = FYResUtils.getLayoutId("fyan_portrait_parents_certification");
        // A game orientation value of "0" selects the landscape layout; any other value keeps the
        // portrait one.
        if ("0".equals(FYCoreConfigManager.getInstance().FY_GAME_ORIENTATION)) {
            id = FYResUtils.getLayoutId("fyan_land_parents_certification");
        }
        return id;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        LogService.init().eventId("15008")
                .desc("监护人确认业务-展示页面")
                .report();
        Drawable drawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fyan_left_back"));
        //返回按钮
        ivClose = view.findViewById(FYResUtils.getId("iv_close"));
        //说明文字
        textconent = view.findViewById(FYResUtils.getId("textconent"));
        // Android N and later need the flags argument; older versions only offer the
        // single-argument fromHtml.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textconent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textconent.setText(Html.fromHtml(content));
        }
        //单选框
        checkbox = view.findViewById(FYResUtils.getId("fycheckbox"));
        fychecklayout = view.findViewById(FYResUtils.getId("fychecklayout"));
        fycheckboxrelayout = view.findViewById(FYResUtils.getId("fycheckboxrelayout"));
        //底部按钮

        mCancel = view.findViewById(FYResUtils.getId("mcancel"));
        mSure = view.findViewById(FYResUtils.getId("msure"));

        webclause = view.findViewById(FYResUtils.getId("webclause"));

        // The close button shows the back-arrow drawable loaded above.
        ivClose.setImageDrawable(drawable);
        //给控件设置监听
        ivClose.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mSure.setOnClickListener(this);
        fycheckboxrelayout.setOnClickListener(this);
        checkbox.setOnClickListener(this);
        fychecklayout.setOnClickListener(this);
        //超链接
        webclause.setOnClickListener(this);
        // Must run before any click can reach the confirm branch, which uses controller.
        initController();

        //控制logo和copyright
        FYANLogoController.controlBottomLogoDisplay(view);
    }

    @Override
    public void initData() {
        super.initData();
        url = FYModelManger.getInstance().getInitConfig().getChildren_privacy_url();
        report5025ResultEventId();
        // Bundle.getInt returns 0 for a missing key, so an absent status also ends up as 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            businessStatus = bundle.getInt("businessStatus");
        }
        FYGuardianRealNameResult guardianResult = FYModelManger.getInstance().getGuardianRealNameResult();
        if (guardianResult != null) {
            // The server message may carry Java-style escapes, which are unescaped before being
            // treated as HTML.
            content = StringEscapeUtils.unescapeJava(guardianResult.getGuardian_ack_msg());
            // An empty result leaves the default text that initView already displayed.
            if (!FYStringUtils.isEmpty(content)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    textconent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textconent.setText(Html.fromHtml(content));
                }
            }
        }
    }

    private void initController() {
        controller = new FYRealNameCertificationController(new IFYRealNameListener() {
            @Override
            public void onRealNameExtend(Map data) {
            }

            @Override
            public void onRealNameCancel(String message) {

            }

            @Override
            public void onRealNameSuccess(FYRealNameResult model) {

            }

            @Override
            public void onRealNameError(Map data) {
                // The confirm click disabled the button while the submission ran.
                mSure.setEnabled(true);
                FYBaseToast.show(String.valueOf(data.get("message")));
            }

            @Override
            public void onGuardianRealNameSuccess(FYGuardianRealNameResult model) {

            }

            @Override
            public void onGuardianSubmitSuccess(FYSubGuardianRealNameResult model) {
                mSure.setEnabled(true);
                FYBaseToast.show("实名认证成功");
                // Only these two client actions go further than the toast; any other value leaves
                // the screen open with the button re-enabled.
                if (model.getClient_action() == Const.ACTION_SUCCESS) {
                    LogService.init().eventId("15008")
                            .desc("监护人确认业务-提交认证成功-无需防沉迷")
                            .report();
                    // Reports success to the caller with the original businessStatus before
                    // closing the host activity.
                    FYANCallbackManager.getInstance().checkHealthSuccess(businessStatus);
                    FYAPP.getInstance().getTopActivity().finish();
                } else if (model.getClient_action() == Const.ACTION_SDK_TIP) {
                    LogService.init().eventId("15008")
                            .desc("监护人确认业务-提交认证成功-显示防沉迷提示")
                            .report();
                    // 成功后跳转成功提示
                    FYBaseToast.show("实名认证成功");
                    // Finishes the current top activity first and then opens the tip, so the tip
                    // is not closed along with the host.
                    FYAPP.getInstance().getTopActivity().finish();
                    FYANNavigater.showSDKTip(businessStatus, model.getClient_action_msg());
                }
            }
        });
    }

    private void exitDialog() {
        // Blue for the continue button, grey for exit; both use the same size and radius values.
        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#1D67FA"));
        Drawable cancelDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        FYSmallPoPDialog fyRealNameTip = new FYSmallPoPDialog();
        fyRealNameTip.setTitleStr("提示");
        fyRealNameTip.setTitleSize(16);
        fyRealNameTip.setTitleColor("#ff333333");
        fyRealNameTip.setContentStr("确定退出账号？根据国家相关规定，未实名账号不可进入游戏。退出后，再次进入需要重新实名认证。");
        fyRealNameTip.setContentSize(14);
        fyRealNameTip.setHideBar(true);
        fyRealNameTip.setContentLeft(true);
        fyRealNameTip.setContentColor("#ff333333");
        fyRealNameTip.setmSuredrawabe(sureDrawable);
        fyRealNameTip.setmSureStr("继续认证");
        fyRealNameTip.setmSureSize(14);
        fyRealNameTip.setmSureColor("#1D67FA");
        fyRealNameTip.setmCancelColor("#ff999999");
        fyRealNameTip.setmCancelStr("退出");
        fyRealNameTip.setmCanceldrawabe(cancelDrawable);
        fyRealNameTip.setmCancelSize(14);
        // Continue does nothing here, so the guardian stays on this screen.
        fyRealNameTip.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String tag) {
            }

            @Override
            public void onCancelClicked(String tag) {

                // When the screen was opened for the offline check, exiting fires the offline
                // callback; otherwise it reports a health-check failure.
                if (Const.OFFLINE_CHECK_STATUS == businessStatus) {
                    FYANCallbackManager.getInstance().offlineCallback();
                } else {
                    FYANCallbackManager.getInstance().checkHealthFailure(businessStatus);
                }
                report5026ResultEventId("0");
                FYAPP.getInstance().getTopActivity().finish();
            }
        });
        // If showing the dialog throws, the exception is ignored and no dialog appears.
        try {
            fyRealNameTip.show(getFragmentManager(), "");
        } catch (Exception e) {

        }
    }

    private void refuseDialog() {
        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#1D67FA"));
        Drawable cancelDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        FYSmallPoPDialog fyRealNameTip = new FYSmallPoPDialog();
        fyRealNameTip.setTitleStr("提示");
        fyRealNameTip.setTitleSize(16);
        fyRealNameTip.setTitleColor("#ff333333");
        // The confirm button here is the refusal, and cancel keeps the guardian on the screen.
        fyRealNameTip.setContentStr("确定拒绝认证？我们将删除已提交的被监护人全部实名信息。");
        fyRealNameTip.setContentSize(14);
        fyRealNameTip.setContentColor("#ff333333");
        fyRealNameTip.setContentLeft(true);
        fyRealNameTip.setmSuredrawabe(sureDrawable);
        fyRealNameTip.setmSureStr("拒绝认证");
        fyRealNameTip.setmSureSize(15);
        fyRealNameTip.setHideBar(true);
        fyRealNameTip.setmSureColor("#1D67FA");
        fyRealNameTip.setmCancelColor("#ff999999");
        fyRealNameTip.setmCancelStr("取消");
        fyRealNameTip.setmCanceldrawabe(cancelDrawable);
        fyRealNameTip.setmCancelSize(15);
        fyRealNameTip.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String tag) {
                LogService.init().eventId("15008")
                        .desc("监护人确认业务-点击拒绝认证")
                        .report();

                // Closes the host, then reports failure with businessStatus so the caller learns
                // the certification was refused.
                FYAPP.getInstance().getTopActivity().finish();
                FYANCallbackManager.getInstance().checkHealthFailure(businessStatus);
                report5026ResultEventId("2");
            }

            @Override
            public void onCancelClicked(String tag) {
                // Only logs the event; the screen stays as it was.
                LogService.init().eventId("15008")
                        .desc("监护人确认业务-点击取消")
                        .report();
            }
        });
        try {
            fyRealNameTip.show(getFragmentManager(), "");
        } catch (Exception e) {

        }
    }

    private void report5025ResultEventId() {
    }

    private void report5026ResultEventId(String type) {
    }
}
