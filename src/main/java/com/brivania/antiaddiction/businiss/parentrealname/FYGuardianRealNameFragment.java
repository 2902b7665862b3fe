/*
 * Shows the guardian real-name form, submits it through FYGuardianRealNameController, and chooses
 * where the user goes next. initView binds the views, creates the controller, and installs the
 * input watchers and filter. initData then reads the arguments "msg", "businessStatus" and "type",
 * which decide what the close button and a successful submission do. For the guardian-login page
 * type, success or close finishes the top activity and reruns the health check. That check stores
 * the FYLoginCheckResult and dispatches on its client action to the callback manager or navigator.
 * For other types, success switches to the sub-guardian page and close asks for exit confirmation.
 */
package com.brivania.antiaddiction.businiss.parentrealname;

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

import com.brivania.antiaddiction.base.BaseFragment;
import com.brivania.antiaddiction.businiss.IFYRealNameListener;
import com.brivania.antiaddiction.config.Const;
import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.manager.FYANCallbackManager;
import com.brivania.antiaddiction.manager.FYANUserManager;
import com.brivania.antiaddiction.manager.FYModelManger;
import com.brivania.antiaddiction.manager.FYRealNameFragmentManager;
import com.brivania.antiaddiction.model.FYANUserInfo;
import com.brivania.antiaddiction.model.FYGuardianRealNameResult;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.antiaddiction.model.FYLoginCheckResult;
import com.brivania.antiaddiction.model.FYRealNameResult;
import com.brivania.antiaddiction.model.FYSubGuardianRealNameResult;
import com.brivania.antiaddiction.navigater.FYANNavigater;
import com.brivania.antiaddiction.service.HttpService;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.FYANLogoController;
import com.brivania.antiaddiction.util.GsonUtil;
import com.brivania.core.base.FYAPP;
import com.google.gson.Gson;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYBaseToast;
import com.brivania.core.utils.FYDrawableUtil;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;
import org.apache.commons.text.StringEscapeUtils;
import com.brivania.core.widget.FYSmallPoPDialog;

import java.util.Map;

/**
 * 监护人实名处理
 */
public class FYGuardianRealNameFragment extends BaseFragment implements View.OnClickListener {
    private Button commitbtn;
    private ImageView ivClose,ivNameClear,ivCodeClear;
    private TextView commitquestion,textConent;
    private EditText nameCode, cardCode;
    private RelativeLayout titlebg;
    private String url;
    //msg具体内容
    private String content = "<font size=\"4px\" style=\"line-height:1.5\"><font color=\"#111111\">根据《中华人民共和国未成年人保护法》，实名认证不满十四周岁未成年人时，应当征得未成年人的父母或者其他监护人同意。后续步骤请交由您的监护人填写和确认。</font></font>";
    private FYGuardianRealNameController controller;
    /**
     * Read from the "businessStatus" argument and compared with Const.OFFLINE_CHECK_STATUS. It
     * picks the close behaviour, the exit callback and the status reported after a recheck. It
     * stays 0 when no arguments are given.
     */
    private int businessStatus;
    private Gson gson;
    /**
     * Read from the "type" argument. Only Const.GUARDIAN_LOGIN_NAME_VERIFICATION_PAGE gets special
     * handling; every other value takes the sub-guardian and exit-dialog paths.
     */
    private int businessType;
    /**
     * gson is created in initData, and resultHealthSuccess parses with it, so a health check can
     * only succeed after initData has run.
     */
    private GsonUtil gsonUtil;


    @Override
    public void onClick(View v) {
        // View ids are looked up by name at runtime through FYResUtils rather than being
        // compile-time constants, which is why this is an if-chain and not a switch.
        int viewId = v.getId();
        if(viewId == FYResUtils.getId("iv_close")){
            // The offline-check status is tested first, so an offline check always gets the exit
            // dialog whatever the page type.
            if (Const.OFFLINE_CHECK_STATUS == businessStatus) {
                showExit();
            } else if (businessType == Const.GUARDIAN_LOGIN_NAME_VERIFICATION_PAGE) {
                // The activity is finished before the recheck starts; the outcome is delivered
                // only through the callback manager or navigator inside checkHealth.
                FYAPP.getInstance().getTopActivity().finish();
                FYANUserInfo userInfo = FYANUserManager.getInstance().getUserInfo();
                String unionid = userInfo.getUnionId();
                checkHealth(unionid);
            } else {
                showExit();
            }
        } else if (viewId == FYResUtils.getId("commitbtn")) {
            // The button stays disabled until the controller listener re-enables it in
            // onRealNameError or onRealNameExtend. A success leaves it disabled because the page
            // moves on.
            commitbtn.setEnabled(false);
            // Only the name is trimmed here; the ID number goes as typed, with its characters
            // already limited by the input filter.
            String name = nameCode.getText().toString().trim();
            String codeNum = cardCode.getText().toString();
            FYANUserInfo userInfo = FYANUserManager.getInstance().getUserInfo();
            String unionId = userInfo.getUnionId();
            String openeid = userInfo.getOpenId();
            controller.guardianRealName(unionId, openeid, name, codeNum);
        } else if (viewId == FYResUtils.getId("commitquestion")) {

        } else if (viewId == FYResUtils.getId("iv_name_clear")) {
            nameCode.setText("");
        } else if (viewId == FYResUtils.getId("iv_card_clear")) {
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
        // The portrait layout is the default; an orientation setting of "0" selects the landscape
        // layout.
        int rId = FYResUtils.getLayoutId("fyan_portrait_parent_realname");
        if ("0".equals(FYCoreConfigManager.getInstance().FY_GAME_ORIENTATION)) {
            rId = FYResUtils.getLayoutId("fyan_land_parents_realname");
        }
        return rId;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        LogService.init().eventId("15006").desc("实名认证业务-展示页面").report();

        Drawable leftBackdrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fyan_left_back"));
        nameCode = rootView.findViewById(FYResUtils.getId("namecode"));
        cardCode = rootView.findViewById(FYResUtils.getId("cardcode"));
        commitquestion = rootView.findViewById(FYResUtils.getId("commitquestion"));
        commitbtn = rootView.findViewById(FYResUtils.getId("commitbtn"));
        ivClose = rootView.findViewById(FYResUtils.getId("iv_close"));
        commitquestion.setTextColor(Color.parseColor("#1D67FA"));
        ivNameClear = rootView.findViewById(FYResUtils.getId("iv_name_clear"));
        ivCodeClear = rootView.findViewById(FYResUtils.getId("iv_card_clear"));
        textConent = rootView.findViewById(FYResUtils.getId("textconent"));
        titlebg = rootView.findViewById(FYResUtils.getId("titlebg"));


        ivClose.setImageDrawable(leftBackdrawable);
        ivClose.setOnClickListener(this);
        commitbtn.setOnClickListener(this);
        commitquestion.setOnClickListener(this);
        ivCodeClear.setOnClickListener(this);
        ivNameClear.setOnClickListener(this);

        //初始化控制器
        initController();

        //初始名字身份证监听
        initEdtext();

        FYANLogoController.controlBottomLogoDisplay(rootView);

        // On API 24 and above the flags overload is used; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This renders the default notice; initData renders it again if the arguments supply a
            // replacement.
            textConent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textConent.setText(Html.fromHtml(content));
        }

    }

    @Override
    public void initData() {
        super.initData();

        // Stops the keyboard from opening its full-screen extract editor, which would otherwise
        // cover the form in landscape.
        nameCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        cardCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();

        report5023ResultEventId("0");
        Bundle arguments = getArguments();
        // With no arguments, businessStatus and businessType stay 0 and the default notice
        // remains.
        if(arguments != null){
            // An empty or missing "msg" keeps the default notice. Escaped sequences in the
            // argument are unescaped before the HTML is parsed.
            String msg = StringEscapeUtils.unescapeJava(arguments.getString("msg"));
            if (!FYStringUtils.isEmpty(msg)) {
                content = msg;
            }
            // Bundle.getInt returns 0 for a missing key.
            businessStatus = arguments.getInt("businessStatus");
            businessType = arguments.getInt("type");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textConent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                textConent.setText(Html.fromHtml(content));
            }
        }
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
                // The clear icon is visible only while the name field has text.
                if (s.toString().length() != 0) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }

                // Dims the button text to half-transparent white unless both fields have text.
                // Only the colour changes: the button still accepts clicks, and the controller
                // rejects blank input.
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
                if (s.toString().length() != 0) {
                    ivCodeClear.setVisibility(View.VISIBLE);
                } else {
                    ivCodeClear.setVisibility(View.GONE);
                }

                if (s.toString().length() == 0 || nameCode.length() == 0) {
                    commitbtn.setTextColor(Color.parseColor("#80FFFFFF"));
                } else {
                    commitbtn.setTextColor(Color.parseColor("#FFFFFF"));
                }

                // Cuts anything past 18 characters and puts the cursor at the end. The setText
                // call fires this watcher again, which then sees exactly 18 and stops, so it does
                // not loop.
                if (s.length() > 18) {
                    cardCode.setText(s.subSequence(0, 18));
                    Selection.setSelection(cardCode.getText(), 18);
                }
            }
        });

        // 身份证号只允许数字和X/x
        cardCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18) {
            // For each insertion, returns "" if any inserted character is not a digit, 'X' or 'x',
            // which drops the whole chunk; otherwise it keeps the source. For example, pasting
            // "11010X" is accepted, while "1101-0" inserts nothing. This override does not call
            // the parent filter, so the 18-character cap comes from the watcher above.
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != 'X' && source.charAt(i) != 'x') {
                        return "";
                    }
                }
                return source;
            }
        }});
    }


    //初始Controller
    private void initController(){
        // The callbacks touch the views directly, so they rely on initView having bound commitbtn
        // before any result arrives.
        controller = new FYGuardianRealNameController(new IFYRealNameListener() {
            @Override
            public void onRealNameError(Map data) {
                // Re-enabling lets the user correct the form and resubmit. Both error map shapes
                // carry "message", and String.valueOf turns a missing value into the text "null".
                commitbtn.setEnabled(true);
                //错误提示
                String message = String.valueOf(data.get("message"));
                FYBaseToast.show(message + "");
            }

            @Override
            public void onRealNameExtend(Map data) {
                commitbtn.setEnabled(true);
            }

            @Override
            public void onRealNameSuccess(FYRealNameResult model) {

            }

            @Override
            public void onRealNameCancel(String message) {
            }

            @Override
            public void onGuardianSubmitSuccess(FYSubGuardianRealNameResult guardianRealNameResult) {

            }

            @Override
            public void onGuardianRealNameSuccess(FYGuardianRealNameResult realNameResult) {
                //提交监护人成功
                LogService.init().eventId("15007").desc("监护人认证业务-实名认证成功").report();
                // On the guardian-login page the form closes and the health check runs again for
                // the same union ID. Any other type switches to the sub-guardian page, passing the
                // current businessStatus and the server's acknowledgement message.
                if (businessType == Const.GUARDIAN_LOGIN_NAME_VERIFICATION_PAGE) {
                    //1.关闭监护人页面
                    FYAPP.getInstance().getTopActivity().finish();

                    //2.重新健康检测
                    FYANUserInfo userInfo = FYANUserManager.getInstance().getUserInfo();
                    String unionid = userInfo.getUnionId();
                    checkHealth(unionid);
                } else {
                    //跳转通知页面
                    FYRealNameFragmentManager.getInstance().switchPage(businessStatus,Const.SUB_GUARDIAN_NAME_VERIFICATION_PAGE,realNameResult.getGuardian_ack_msg());
                }
            }

        });
    }


    //实名退出
    private void showExit() {
        // Both dialog buttons use rounded backgrounds built in code: blue for continue and grey
        // for exit.
        Drawable mSureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(),
                1, 100, Color.parseColor("#1D67FA"));
        Drawable mCancleDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(),
                1, 100, Color.parseColor("#ff999999"));
        String contentStr ="确定退出账号？根据国家相关规定，未实名账号不可进入游戏。退出后，再次进入需要重新实名认证。";
        FYSmallPoPDialog popWindow = new FYSmallPoPDialog();
        popWindow.setTitleStr("提示");
        popWindow.setTitleSize(16);
        popWindow.setTitleColor("#ff333333");
        popWindow.setContentStr(contentStr);
        popWindow.setContentSize(14);
        popWindow.setContentLeft(true);
        popWindow.setContentColor("#ff333333");
        popWindow.setmSuredrawabe(mSureDrawable);
        popWindow.setmSureStr("继续认证");
        popWindow.setmSureSize(15);
        popWindow.setmSureColor("#1D67FA");
        popWindow.setHideBar(true);
        popWindow.setmCancelColor("#ff999999");
        popWindow.setmCancelStr("退出");
        popWindow.setmCanceldrawabe(mCancleDrawable);
        popWindow.setmCancelSize(15);
        // Exit finishes the activity and then sends the offline callback during an offline check,
        // or a health-check failure carrying businessStatus otherwise. Continue does nothing, so
        // the form stays open.
        popWindow.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onCancelClicked(String s) {
                FYAPP.getInstance().getTopActivity().finish();

                //回调检查失败；在线检查中通知下线
                if (Const.OFFLINE_CHECK_STATUS == businessStatus) {
                    FYANCallbackManager.getInstance().offlineCallback();
                } else {
                    FYANCallbackManager.getInstance().checkHealthFailure(businessStatus);
                }

                report5024ResultEventId("0");
            }

            @Override
            public void onContinueClicked(String s) {
            }
        });
        // Any exception while showing the dialog is discarded, so the dialog may simply not
        // appear.
        try {
            popWindow.show(getFragmentManager(),"");
        } catch (Exception e) {}
    }



    /**
     * 防沉迷检查总入口
     */
    private void checkHealth(String unionId) {
        // The health status request is asynchronous. A non-zero server status is logged with its
        // code and message and reported as a failure through recheckStatus.
        HttpService.getInstance().getHealthStatus(unionId, 1, new HttpServiceListener() {
            @Override
            public void result(FYHealthServerResponse serverRespone) {
                if (serverRespone.getStatus() == 0) {
                    resultHealthSuccess(serverRespone);
                } else {
                    LogService.init().eventId("15004")
                            .desc("非强制登录检查业务-服务端返回失败")
                            .level("error")
                            .addJsonExtra("code",String.valueOf(serverRespone.getStatus()))
                            .addJsonExtra("message",String.valueOf(serverRespone.getMessage()))
                            .report();
                    callBackNoPassClientAction();
                }
            }
        });
    }


    /**
     * 健康检查成功
     *
     * @param serverRespone
     */
    private void resultHealthSuccess(FYHealthServerResponse serverRespone) {
        try {
            // The data value is stringified and then parsed. If it prints as "null", Gson returns
            // null and the getClient_action call below throws, so that case also ends in the catch
            // and reports a failure.
            String data = String.valueOf(serverRespone.getDataValue("data"));

            //储存服务端返回的检查结果，以便于下次判断
            FYLoginCheckResult result = gson.fromJson(data, FYLoginCheckResult.class);
            // The result is stored before dispatching, so later checks can see it.
            FYModelManger.getInstance().setLoginCheckResult(result);

            //根据操作结果
            int action = result.getClient_action();
            // Any client action other than the three handled is reported as a failed check.
            switch (action) {
                case Const.ACTION_SUCCESS://通过
                    LogService.init().eventId("15004").desc("非强制登录检查业务-通过").report();
                    callBackSuccessAction();
                    break;
                case Const.ACTION_NAME_VERIFICATION:
                    LogService.init().eventId("15004").desc("非强制登录检查业务-拉起玩家实名认证").report();
                    handleRealNameVerificationAction(result);
                    break;
                case Const.ACTION_SDK_TIP:
                    LogService.init().eventId("15004").desc("非强制登录检查业务-防沉迷提醒").report();
                    handleSdkTipAction(result);
                    break;
                default:
                    callBackNoPassClientAction();
                    break;
            }
        } catch (Exception e) {
            FYLog.d("服务端返回数据JSON解析失败:" + e.toString());
            LogService.init().eventId("15004")
                    .desc("非强制登录检查业务-JSON解析报错")
                    .level("error")
                    .addJsonExtra("message", e.toString())
                    .report();
            callBackNoPassClientAction();
        }
    }

    /**
     * 健康检查成功的结果回调
     */
    private void callBackSuccessAction() {

        // The success callback carries the status of the check that opened this page, as chosen by
        // recheckStatus.
        FYANCallbackManager.getInstance().checkHealthSuccess(recheckStatus());
    }


    /**
     * 健康检查后续事件-实名认证
     */
    private void handleRealNameVerificationAction(FYLoginCheckResult result) {
        // The tip text from the server is passed on to the real-name page (type 20).
        FYANNavigater.doRealName(recheckStatus(), Const.NAME_VERIFICATION_PAGE, result.getClient_action_msg());
    }

    /**
     * 健康检查后续事件-监护人实名认证
     */
    private void handleGuRealNameVerificationAction(FYLoginCheckResult result) {
        // Unlike the other follow-ups, this passes the fixed status
        // ACTION_LOGIN_GUARDIAN_NAME_VERIFICATION instead of recheckStatus.
        FYANNavigater.doRealName(Const.ACTION_LOGIN_GUARDIAN_NAME_VERIFICATION, Const.GUARDIAN_LOGIN_NAME_VERIFICATION_PAGE, result.getClient_action_msg());
    }

    /**
     * 服务端返回健康检查提醒
     */
    private void handleSdkTipAction(FYLoginCheckResult result) {
        // The server's tip text goes to the SDK tip screen along with the recheck status.
        FYANNavigater.showSDKTip(recheckStatus(), result.getClient_action_msg());
    }


    /**
     * 健康检查失败的结果回调
     */
    private void callBackNoPassClientAction() {
        FYANCallbackManager.getInstance().checkHealthFailure(recheckStatus());
    }

    /**
     * 重新检查的结果按打开本页的检查上报：在线检查 60，其余为登录检查 50
     */
    private int recheckStatus() {
        return Const.OFFLINE_CHECK_STATUS == businessStatus ? Const.OFFLINE_CHECK_STATUS : Const.LOGIN_CHECK_STATUS;
    }

    private void report5023ResultEventId(String result) {
    }


    private void report5024ResultEventId(String result) {
    }
}
