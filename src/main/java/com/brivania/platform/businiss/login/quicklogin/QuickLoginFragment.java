/*
 * Renders the quick login page: one featured login method chosen from the init model's default
 * login type, an agreement checkbox, and a link to other login methods. The checkbox's visibility
 * is the agreement state. A third-party login runs at once only when it is visible; otherwise a
 * privacy dialog asks first and, on continue, ticks the box and starts the same login. Phone login
 * and the other-login link replace this fragment in the content container with a one-key or
 * first-login fragment on the back stack. initView sets loginType and binds views, then initData
 * builds the controller and the linked agreement text.
 */
package com.brivania.platform.businiss.login.quicklogin;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.login.firstlogin.FirstLoginFragment;
import com.brivania.platform.businiss.login.shyanlogin.ShanYanLoginFragment;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.FYStatusManager;
import com.brivania.platform.model.InitModel;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.util.FYPDrawableUtil;
import com.brivania.platform.util.FYPNoLineClickSpan;
import com.brivania.platform.util.NavigaterUtil;

import java.util.Map;

public class QuickLoginFragment extends BaseFragemt implements View.OnClickListener {

    //登录方式 wechatlogin 微信 qqlogin QQ taptap TapTap moblielogin 手机登录
    private String loginType = "";
    private RelativeLayout ivBackRelayout;
    /**
     * Created in initData, so the TapTap branches need initData to have run.
     */
    private QuickLoginController mLoginController;


    private Drawable qqDrawable;
    private Drawable wxDrawable;
    private Drawable taptapDrawable;
    private Drawable msureDawable;
    private RelativeLayout logintypelogolayout;
    private Button loginlogo;
    private Drawable logoDrawable;
    private TextView loginText;
    private TextView otherloginText;
    private RelativeLayout logo;
    private Button loginbtn;
    private RelativeLayout fycheckboxrelayout;

    /**
     * Acts as the agreement tick: VISIBLE means the user agreed, GONE means not yet; each
     * third-party login branch reads it.
     */
    private Button fycheckbox;
    /**
     * Agreement text; initData fills it with clickable links, and tapping it also toggles the
     * tick.
     */
    private TextView fycheckbo1;
    private LinearLayout fychecklayout;

    /**
     * Dispatches on the clicked view's resource id. The featured button and the logo behave the
     * same: with the tick visible the chosen third-party login starts, otherwise the privacy
     * dialog opens with that method's key; the phone type opens the secondary login page instead.
     */
    @Override
    public void onClick(View v) {
        // Back records a cancel with an empty message before finishing the top activity.
        if (v.getId() == FYResUtils.getId("iv_back_relayout")) {
            FYCallBackActionManager.getInstance().setLoginCancelInfo("");
            FYAPP.getInstance().getTopActivity().finish();
        } else if (v.getId() == FYResUtils.getId("loginbtn")) {
            if ("qqlogin".equals(loginType)) {
                if (fycheckbox.getVisibility() == View.VISIBLE) {
                    //执行qq登录
                    NavigaterUtil.doOpenQQLogin();
                } else {
                    showPrivacyDialog("qqlogin");
                }
            } else if ("wechatlogin".equals(loginType)) {
                if (fycheckbox.getVisibility() == View.VISIBLE) {
                    //执行微信登录
                    NavigaterUtil.doOpenWeChatLogin();
                } else {
                    showPrivacyDialog("wechatlogin");
                }

            } else if ("taptap".equals(loginType)) {

                if (fycheckbox.getVisibility() == View.VISIBLE) {
                    //执行taptap登录
                    mLoginController.taptapLogin();
                } else {
                    // The dialog key here is "taptaplogin", not the loginType value "taptap";
                    // showPrivacyDialog matches on this key.
                    showPrivacyDialog("taptaplogin");
                }

            } else {
                // Phone type: the ShanYan fragment is used only when FYStatusManager reports it
                // initialised and the init model's mobile-login flag is exactly 1; any other flag,
                // e.g. 0, falls to the first-login fragment. getOnInitModel() must return a model
                // or this line throws.
                boolean shanYanInited = FYStatusManager.getInstance().isInitShanYanStatus();
                int onekey_login = FYModelManager.getInstance().getOnInitModel().getEnable_mobile_login_android();
                if (shanYanInited && onekey_login == 1) {
                    ShanYanLoginFragment shanYanLoginFragment = new ShanYanLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "twoPage");
                    shanYanLoginFragment.setArguments(bundle);
                    // addToBackStack lets Back return to this page; commitAllowingStateLoss lets
                    // the commit run even after the activity saved its state, at the cost of
                    // losing that transaction on restore.
                    getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), shanYanLoginFragment).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    FirstLoginFragment firstLoginFragment = new FirstLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "twoPage");
                    firstLoginFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), firstLoginFragment).addToBackStack(null).commitAllowingStateLoss();
                }

            }

        } else if (v.getId() == FYResUtils.getId("otherlogin")) {
            // Only this branch is throttled: a tap within 2000 ms of the last accepted one is
            // dropped.
            if (isFastClick()) {
                return;
            }
            //登录布局 跳到二级页
            boolean shanYanInited = FYStatusManager.getInstance().isInitShanYanStatus();
            //1表示可以免密登录
            int onekey_login = FYModelManager.getInstance().getOnInitModel().getEnable_mobile_login_android();
            // Same rule as the phone branch: initialised status plus flag 1 gives the one-key page
            // with type "twoPage", otherwise the first-login page.
            if (shanYanInited && onekey_login == 1) {
                ShanYanLoginFragment shanYanLoginFragment = new ShanYanLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "twoPage");
                shanYanLoginFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), shanYanLoginFragment).addToBackStack(null).commitAllowingStateLoss();
            } else {
                FirstLoginFragment firstLoginFragment = new FirstLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "twoPage");
                firstLoginFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), firstLoginFragment).addToBackStack(null).commitAllowingStateLoss();
            }
        } else if (v.getId() == FYResUtils.getId("fycheckbox") || v.getId() == FYResUtils.getId("fycheckbo1") || v.getId() == FYResUtils.getId("fycheckboxrelayout")) {
            // The box, its text and its surrounding layout all share this toggle.
            if (fycheckbox.getVisibility() == View.GONE) {
                fycheckbox.setVisibility(View.VISIBLE);
            } else {
                fycheckbox.setVisibility(View.GONE);
            }
        } else if (v.getId() == FYResUtils.getId("loginlogo")) {
            // Same dispatch as the login button, so tapping the method's logo starts the same
            // flow.
            if ("qqlogin".equals(loginType)) {
                if (fycheckbox.getVisibility() == View.VISIBLE) {
                    //执行qq登录
                    NavigaterUtil.doOpenQQLogin();
                } else {
                    showPrivacyDialog("qqlogin");
                }
            } else if ("wechatlogin".equals(loginType)) {
                if (fycheckbox.getVisibility() == View.VISIBLE) {
                    //执行微信登录
                    NavigaterUtil.doOpenWeChatLogin();
                } else {
                    showPrivacyDialog("wechatlogin");
                }

            } else if ("taptap".equals(loginType)) {

                if (fycheckbox.getVisibility() == View.VISIBLE) {
                    //执行taptap登录
                    mLoginController.taptapLogin();
                } else {
                    showPrivacyDialog("taptaplogin");
                }

            } else {
                boolean shanYanInited = FYStatusManager.getInstance().isInitShanYanStatus();
                int onekey_login = FYModelManager.getInstance().getOnInitModel().getEnable_mobile_login_android();
                if (shanYanInited && onekey_login == 1) {
                    ShanYanLoginFragment shanYanLoginFragment = new ShanYanLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "twoPage");
                    shanYanLoginFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), shanYanLoginFragment).addToBackStack(null).commitAllowingStateLoss();
                } else {
                    FirstLoginFragment firstLoginFragment = new FirstLoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "twoPage");
                    firstLoginFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), firstLoginFragment).addToBackStack(null).commitAllowingStateLoss();
                }

            }
        }
    }

    @Override
    public int getLayoutId() {

        // Landscape by default; only an orientation config of exactly "1" picks the portrait
        // layout, so null or "0" stays landscape.
        int layoutId = FYResUtils.getLayoutId("fy_land_quick_login");

        String orientationConfig = InitConfig.getInstance().getmOrientation();
        //1为竖屏
        if ("1".equals(orientationConfig)) {
            layoutId = FYResUtils.getLayoutId("fy_portrait_quick_login");
        }
        return layoutId;
    }

    @Override
    public void initView(View view) {
        // Maps the default login type: 2 gives "wechatlogin", 3 "qqlogin", 4 "taptap"; anything
        // else, e.g. 0 or 1, gives "moblielogin", which onClick treats as the phone path.
        int defaultLoginType = FYModelManager.getInstance().getOnInitModel().getDefault_login_type();

        if (defaultLoginType == 2) {
            loginType = "wechatlogin";
        } else if (defaultLoginType == 3) {
            loginType = "qqlogin";
        } else if (defaultLoginType == 4) {
            loginType = "taptap";
        } else {
            loginType = "moblielogin";
        }

        qqDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_qq"));
        wxDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_weixin"));
        taptapDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_taptap_login"));
        // Color.parseColor throws IllegalArgumentException if the configured theme color is not a
        // valid color string.
        msureDawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 80, Color.parseColor(InitConfig.getInstance().getThemeColor()));


        ivBackRelayout = view.findViewById(FYResUtils.getId("iv_back_relayout"));
        //一键登录按钮
        loginbtn = view.findViewById(FYResUtils.getId("loginbtn"));

        logintypelogolayout = view.findViewById(FYResUtils.getId("logintypelogolayout"));
        //一键登录logo
        logoDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_phonelogo"));
        loginlogo = view.findViewById(FYResUtils.getId("loginlogo"));

        otherloginText = view.findViewById(FYResUtils.getId("otherlogin"));

        fycheckbo1 = view.findViewById(FYResUtils.getId("fycheckbo1"));
        fychecklayout = view.findViewById(FYResUtils.getId("fychecklayout"));
        fycheckboxrelayout = view.findViewById(FYResUtils.getId("fycheckboxrelayout"));
        fycheckbox = view.findViewById(FYResUtils.getId("fycheckbox"));
        loginText = view.findViewById(FYResUtils.getId("logintext"));

        // Every view handled in onClick gets this fragment as listener; the login button and back
        // layout are wired at the end of this method.
        fycheckbo1.setOnClickListener(this);
        fycheckboxrelayout.setOnClickListener(this);
        fycheckbox.setOnClickListener(this);
        otherloginText.setOnClickListener(this);
        loginlogo.setOnClickListener(this);
        loginText = view.findViewById(FYResUtils.getId("logintext"));

        logo = view.findViewById(FYResUtils.getId("logo"));

        // Only the three third-party types change the logo and caption; the phone type keeps what
        // the layout defines.
        if ("qqlogin".equals(loginType)) {
            loginlogo.setBackground(qqDrawable);
            loginText.setText("使用QQ授权快速登录");
        } else if ("wechatlogin".equals(loginType)) {
            loginlogo.setBackground(wxDrawable);
            loginText.setText("使用微信授权快速登录");
        } else if ("taptap".equals(loginType)) {
            loginlogo.setBackground(taptapDrawable);
            loginText.setText("使用TapTap授权快速登录");
        }

        // String.valueOf lets this check work whatever type getDisplayLogo returns; only "1" shows
        // a logo, picked by the same orientation rule as getLayoutId, and any other value clears
        // the background.
        if (String.valueOf(InitConfig.getInstance().getDisplayLogo()).equals("1")) {

            int land_logo = FYResUtils.getDrawableId("fy_land_logo");
            int portrait_logo = FYResUtils.getDrawableId("fy_portait_logo");
            Drawable land_logo_drawable=FYResUtils.getDrawableRes(land_logo);
            Drawable portrait_logo_drawable=FYResUtils.getDrawableRes(portrait_logo);

            String orientationConfig = InitConfig.getInstance().getmOrientation();
            //1为竖屏
            if ("1".equals(orientationConfig)) {
                logo.setBackground(portrait_logo_drawable);
            } else {
                logo.setBackground(land_logo_drawable);
            }
        } else {
            logo.setBackground(null);
        }

        loginbtn.setOnClickListener(this);
        ivBackRelayout.setOnClickListener(this);

    }

    /**
     * Must run after initView, since it writes into fycheckbo1.
     */
    @Override
    public void initData() {
        mLoginController = new QuickLoginController(iQuickLoginListener);

        String agreementLinks = initHtmlText("", "");
        // Start 7 is where the seven-character prefix ends; the end adds 7 to the raw markup
        // length, which exceeds the rendered text once tags are stripped, so the span search
        // covers both rendered links.
        int agreementLinksEnd = agreementLinks.length() + 7;
        String defaultPrivacyContent = "我已阅读并同意  " + agreementLinks;
        textLink2Click(defaultPrivacyContent, 7, agreementLinksEnd);

    }

    /**
     * Empty listener handed to the controller; the controller only stores it, and its TapTap flow
     * reports through its own inner listener.
     */
    private IQuickLoginListener iQuickLoginListener = new IQuickLoginListener() {
        @Override
        public void onLoginCancel(String msg) {
        }

        @Override
        public void onLoginSuccess(LoginModel model, String msg) {

        }

        @Override
        public void onServerError(String msg) {
        }

        @Override
        public void onLoginError(Map map) {

        }

        @Override
        public void onUndo(UndoModel model){

        }

        @Override
        public void onLoginExtend(Map map) {

        }

    };

    /**
     * Renders the HTML, collects the URLSpans overlapping start..end, copies the text into a
     * builder with every span cleared, and puts an FYPNoLineClickSpan at each link's position so
     * taps open the URL through NavigaterUtil.openBrowser.
     */
    private void textLink2Click(String model, int start, int end) {
        Spanned fromHtml = null;
        // The flags overload needs API 24 (N); older releases only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fromHtml = Html.fromHtml(model, Html.FROM_HTML_MODE_LEGACY);
        } else {
            fromHtml = Html.fromHtml(model);
        }
        fycheckbo1.setText(fromHtml);
        // LinkMovementMethod makes the TextView keep its text as a Spannable, which the next cast
        // depends on, and it stays set so the custom spans added later receive taps.
        fycheckbo1.setMovementMethod(LinkMovementMethod.getInstance());
        final Spannable spannable = (Spannable) fycheckbo1.getText();
        // 获取所有URLSpan
        URLSpan[] urlSpans = spannable.getSpans(start, end, URLSpan.class);
        // 替换自定义点击事件
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fromHtml);
        // Clearing drops the original URLSpans and any styling from the copy, so only the click
        // spans added below remain.
        spannableStringBuilder.clearSpans();

        for (final URLSpan urlSpan : urlSpans) {
            //得到URLSpan的flag
            int flag = spannableStringBuilder.getSpanFlags(urlSpan);
            //获取URL地址
            final String url = urlSpan.getURL();
            // Positions come from the TextView's text, which has the same characters as the
            // builder, so each click span covers exactly the link's visible words.
            spannableStringBuilder.setSpan(new FYPNoLineClickSpan() {
                @Override
                public void onClick(View widget) {
                    //执行事件的操作
                    NavigaterUtil.openBrowser(url);
                }
            }, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), flag);
            spannableStringBuilder.removeSpan(urlSpan);
        }
        fycheckbo1.setText(spannableStringBuilder);

    }

    /**
     * Static, so one throttle is shared by every instance of this fragment in the process; it
     * starts at 0, so the first tap is always accepted.
     */
    private static long lastClickTime;

    /**
     * Returns true when under 2000 ms passed since the last accepted tap; only accepted taps
     * update lastClickTime. Example: taps at 10000, 11500 and 12100 ms give false, true, false,
     * since 12100 is measured against 10000. A difference of 0 or less counts as not fast.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime > 0 && time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * @param type 登录方式
     */
    private void showPrivacyDialog(String type) {
        // Shows a two-button dialog with the same agreement links as the checkbox text; the prompt
        // prefix is six characters plus two spaces, and setStartLen receives 6, that prefix
        // length.
        String privacyAgree = initHtmlText("", "");
        int len = privacyAgree.length();
        String content = "请阅读并同意  " + privacyAgree;

        Drawable mPrivacysureDawable = null;
        Drawable mPrivacycancelDawable = null;

        // Both button backgrounds use the same FYPDrawableUtil arguments and differ only in color:
        // theme color for continue, fixed grey for cancel.
        mPrivacysureDawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(InitConfig.getInstance().getThemeColor()));
        mPrivacycancelDawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));

        FYSmallPoPDialog showPrivacyDialog = new FYSmallPoPDialog();
        showPrivacyDialog.setTitleStr("用户协议及隐私保护");
        showPrivacyDialog.setTitleSize(16);
        showPrivacyDialog.setTitleColor("#FFFFFF");
        showPrivacyDialog.setContentStr(content);
        showPrivacyDialog.setContent2Hide(false);
        showPrivacyDialog.setContentLeft(true);
        showPrivacyDialog.setContent2Str("我们将严格保护你的个人信息安全");
        showPrivacyDialog.setmSureStr("同意并继续");
        showPrivacyDialog.setmCancelStr("不同意");
        showPrivacyDialog.setmCancelColor("#999999");
        showPrivacyDialog.setmSureColor(InitConfig.getInstance().getThemeColor());
        showPrivacyDialog.setLinkWeb(true);
        showPrivacyDialog.setStartLen(6);
        showPrivacyDialog.setmSuredrawabe(mPrivacysureDawable);
        showPrivacyDialog.setmCanceldrawabe(mPrivacycancelDawable);

        showPrivacyDialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String str) {
                // Continue first ticks the box, so later taps skip the dialog, then starts the
                // login for the key; only "qqlogin", "wechatlogin" and "taptaplogin" start one,
                // and any other key only ticks the box.
                fycheckbox.setVisibility(View.VISIBLE);

                if (!"mobilelogin".equals(type)) {
                    if ("qqlogin".equals(type)) {
                        //qq登录
                        NavigaterUtil.doOpenQQLogin();
                    } else if ("wechatlogin".equals(type)) {
                        //微信登录
                        NavigaterUtil.doOpenWeChatLogin();
                    } else if ("taptaplogin".equals(type)) {
                        //taptap登录
                        mLoginController.taptapLogin();
                    }
                }
            }

            // Cancel adds no handling, so the box stays unticked.
            @Override
            public void onCancelClicked(String msg) {
            }
        });

        // Links in the dialog body open through NavigaterUtil.openBrowser with the tapped URL.
        showPrivacyDialog.setOnContinueWebClickClick(new FYSmallPoPDialog.OnContinueWebClick() {
            @Override
            public void onContinueClicked(String url) {
                NavigaterUtil.openBrowser(url);
            }
        });

        // Uses the top activity's fragment manager with an empty tag, so a top activity must
        // exist.
        showPrivacyDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

    private String initHtmlText(String appName, String company) {


        // Link targets are the init model's service and privacy URLs; the captions are fixed.
        InitModel initModel = FYModelManager.getInstance().getOnInitModel();

        //根据接口返回的协议内容
        return "<a href='" + initModel.getService_url() + "'>《用户协议》</a>" + " 和" +
                "<a href='" + initModel.getPrivacy_url() + "'> 《隐私条款》</a>";

    }
}
