/*
 * Shows a fixed-size verification-code dialog: it requests a code as soon as its view is built,
 * then runs a per-second resend countdown. The phone number sent to the server is whatever text
 * the content view holds after the content text has been applied. Callers configure text, sizes,
 * colors, visibility and listeners through the setters before the dialog is shown, because the
 * init methods read them once in onCreateView. A code is reported to the continue/cancel listener
 * either as soon as the code view is filled or when the confirm button is tapped. The countdown
 * state lives in sec, mHandler and countDown, and these are shared by the initial request and
 * every resend.
 */
package com.brivania.platform.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYDisplayUtil;
import com.brivania.core.utils.FYNoLineClickSpan;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.util.FYPDrawableUtil;
import com.brivania.platform.widget.vcview.VerificationCodeView;

import org.json.JSONException;
import org.json.JSONObject;

public class FYVcViewCode extends DialogFragment implements View.OnClickListener {

    private TextView mTitle;
    private TextView mContent;
    private TextView mContent2;
    private Button mSure;
    private ImageView ivClose;
    private Button mCancel;
    private FYSmallPoPDialog.OnContinueCancelClick onContinueCancelClick;
    private FYSmallPoPDialog.OnContinueWebClick onContinueWebClickClick;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent2Str() {
        return content2Str;
    }

    public void setContent2Str(String content2Str) {
        this.content2Str = content2Str;
    }

    public int getContent2Size() {
        return content2Size;
    }

    public void setContent2Size(int content2Size) {
        this.content2Size = content2Size;
    }

    public String getContent2Color() {
        return content2Color;
    }

    public void setContent2Color(String content2Color) {
        this.content2Color = content2Color;
    }


    /**
     * A section of 0 (never set, or set to 0) is written back as 60 on first read, so the
     * countdown length defaults to 60 seconds.
     */
    public int getSection() {
        if (section == 0)
            section = 60;
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public boolean isLinkWeb() {
        return isLinkWeb;
    }

    public void setLinkWeb(boolean linkWeb) {
        isLinkWeb = linkWeb;
    }

    public int getStartLen() {
        return startLen;
    }

    public void setStartLen(int startLen) {
        this.startLen = startLen;
    }

    public int getEnLen() {
        return enLen;
    }

    public void setEnLen(int enLen) {
        this.enLen = enLen;
    }

    public Drawable getmCanceldrawabe() {
        return mCanceldrawabe;
    }

    public void setmCanceldrawabe(Drawable mCanceldrawabe) {
        this.mCanceldrawabe = mCanceldrawabe;
    }

    public Drawable getmSuredrawabe() {
        return mSuredrawabe;
    }

    public void setmSuredrawabe(Drawable mSuredrawabe) {
        this.mSuredrawabe = mSuredrawabe;
    }

    public void setOnContinueWebClickClick(FYSmallPoPDialog.OnContinueWebClick onContinueWebClickClick) {
        this.onContinueWebClickClick = onContinueWebClickClick;
    }

    /**
     * Declares a continue callback that receives the entered code and a cancel callback that
     * receives a tag string; the listener field in this class is typed as FYSmallPoPDialog's
     * interface of the same name instead.
     */
    public interface OnContinueCancelClick {
        void onContinueClicked(String code);

        void onCancelClicked(String clickStr);
    }

    /**
     * Declares a single callback that receives the URL of a tapped link; the web listener field in
     * this class is typed as FYSmallPoPDialog's interface instead.
     */
    public interface OnContinueWebClick {

        void onContinueClicked(String url);
    }

    public String getmSureStr() {
        return mSureStr;
    }

    public void setmSureStr(String mSureStr) {
        this.mSureStr = mSureStr;
    }

    public int getmSureSize() {
        return mSureSize;
    }

    public void setmSureSize(int mSureSize) {
        this.mSureSize = mSureSize;
    }

    public String getmSureColor() {
        return mSureColor;
    }

    public void setmSureColor(String mSureColor) {
        this.mSureColor = mSureColor;
    }

    public boolean isIsmSureHide() {
        return ismSureHide;
    }

    public void setIsmSureHide(boolean ismSureHide) {
        this.ismSureHide = ismSureHide;
    }

    private Drawable mSuredrawabe;
    private Drawable mCanceldrawabe;
    private VerificationCodeView etcode;
    private TextView viewficationcodetext;


    public String getmCancelStr() {
        return mCancelStr;
    }

    public void setmCancelStr(String mCancelStr) {
        this.mCancelStr = mCancelStr;
    }

    public int getmCancelSize() {
        return mCancelSize;
    }

    public void setmCancelSize(int mCancelSize) {
        this.mCancelSize = mCancelSize;
    }

    public String getmCancelColor() {
        return mCancelColor;
    }

    public void setmCancelColor(String mCancelColor) {
        this.mCancelColor = mCancelColor;
    }

    public boolean isIsmCancelHide() {
        return ismCancelHide;
    }

    public void setIsmCancelHide(boolean ismCancelHide) {
        this.ismCancelHide = ismCancelHide;
    }

    public String getContentStr() {
        return contentStr;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public int getContentSize() {
        return contentSize;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    public String getContentColor() {
        return contentColor;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public boolean isContentHide() {
        return isContentHide;
    }

    public void setContentHide(boolean contentHide) {
        isContentHide = contentHide;
    }

    public boolean isTitleHide() {
        return isTitleHide;
    }

    public void setTitleHide(boolean titleHide) {
        isTitleHide = titleHide;
    }

    public String getTitleStr() {
        return FYStringUtils.clearNull(titleStr);
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    //title设置
    private boolean isTitleHide;
    private String titleStr;
    private int titleSize;
    private String titleColor;


    @Override
    public void onClick(View v) {
        // Cancel notifies the listener with "cancel" and then dismisses with state loss allowed,
        // so a tap after onSaveInstanceState does not throw.
        if (v.getId() == FYResUtils.getId("mcancel")) {
            onContinueCancelClick.onCancelClicked("cancel");
            dismissAllowingStateLoss();
        } else if (v.getId() == FYResUtils.getId("msure")) {
            // The confirm button forwards the last completed code only when it is longer than 4
            // characters: a 6-digit code passes, while a 4-digit code or a null code does nothing.
            if (codeString != null && codeString.length() > 4) {
                onContinueCancelClick.onContinueClicked(codeString);
            }
        } else if (v.getId() == FYResUtils.getId("iv_close")) {
            dismissAllowingStateLoss();
            onContinueCancelClick.onCancelClicked("cancel");
        } else if (v.getId() == FYResUtils.getId("viewficationcodetext")) {
            mSure.setEnabled(false);
            // The request reuses the number shown in mContent, not content2Str.
            getCode(mContent.getText().toString(),type);
        }
    }


    private boolean isContentHide;
    private String contentStr;
    private int contentSize;
    private String contentColor;

    private String content2Str;
    private int content2Size;
    private String content2Color;

    /**
     * When true, the content2 line (the masked number) is made visible in initContent2.
     */
    private boolean isPhoneTextHide;

    //确定按钮的设置
    private boolean ismSureHide;
    private String mSureStr;
    private int mSureSize;
    private String mSureColor;
    /**
     * When true, contentStr is treated as HTML and its links are routed to the web listener
     * instead of opening directly.
     */
    private boolean isLinkWeb;//是否解析超链接

    //取消按钮的设置
    private boolean ismCancelHide;
    private String mCancelStr;
    private int mCancelSize;
    private String mCancelColor;
    /**
     * Start offset in the parsed content text from which links are collected in textLink2Click.
     */
    private int startLen;
    private int enLen;
    /**
     * Holds the last code reported by the code view's completion callback; the confirm button
     * reads it.
     */
    private String codeString;

    /**
     * Configured countdown length in seconds, read through getSection so that 0 becomes 60.
     */
    private int section;


    public boolean isPhoneTextHide() {
        return isPhoneTextHide;
    }

    public void setPhoneTextHide(boolean phoneTextHide) {
        isPhoneTextHide = phoneTextHide;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside is ignored, and the key listener below swallows Back. Within this
        // class, the dialog therefore closes only through the cancel and close buttons.
        dialog.setCanceledOnTouchOutside(false);
        //去掉头部
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming only ACTION_DOWN is enough to stop the Back press from reaching the
                // dialog's default cancel handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature is requested again on the created dialog before any content is
        // inflated, since requestWindowFeature must run before the window content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(FYResUtils.getLayoutId("fy_viewficationcode_popdialog_view"), container, false);
        initView(view);
        // This sets the default countdown length; a successful code request then overwrites sec
        // with the server's value through doGetCodeWaiting.
        sec = getSection();
        // The init steps must run after initView, because each one writes to views that initView
        // looks up.
        initTitle();
        initContent();
        initContent2();
        initCancelBtn();
        initSureBtn();
        mSure.setEnabled(false);
        // The first code request fires here, reading mContent after initContent has filled it. If
        // contentStr is empty, the text stays at the layout default, and a number shorter than 11
        // characters only shows a toast.
        getCode(mContent.getText().toString(),type);
        return view;
    }


    private void initView(View view) {
        mTitle = view.findViewById(FYResUtils.getId("title"));
        mContent = view.findViewById(FYResUtils.getId("content"));
        mContent2 = view.findViewById(FYResUtils.getId("content2"));
        mSure = view.findViewById(FYResUtils.getId("msure"));
        mCancel = view.findViewById(FYResUtils.getId("mcancel"));
        ivClose = view.findViewById(FYResUtils.getId("iv_close"));
        etcode = view.findViewById(FYResUtils.getId("etcode"));
        viewficationcodetext = view.findViewById(FYResUtils.getId("viewficationcodetext"));
        // Reaching the full length both stores the code and reports it to the listener
        // immediately, without waiting for the confirm button. The keyboard is then hidden through
        // the top activity's input method service.
        etcode.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(View view, String content) {
                codeString = content;
                onContinueCancelClick.onContinueClicked(content);
                InputMethodManager imm = (InputMethodManager)
                        FYAPP.getInstance().getTopActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏键盘
                if (imm != null && view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }


            }

            @Override
            public void onTextChange(View view, String content) {


            }
        });
        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        viewficationcodetext.setOnClickListener(this);
        mSure.setEnabled(false);
        // Confirm starts disabled with 50%-alpha white text. Its enabled state is later driven by
        // getCode and onSendCodeEnable.
        mSure.setTextColor(Color.parseColor("#80FFFFFF"));
    }

    private void initTitle() {
        String titleStr = getTitleStr();
        int titleSize = getTitleSize();
        String titleColor = getTitleColor();
        // Each property is applied only when it was configured, so an empty string or a size of 0
        // keeps the layout's value. Color strings must be in a form Color.parseColor accepts, such
        // as "#RRGGBB", or it throws IllegalArgumentException.
        if (!FYStringUtils.isEmpty(titleStr)) {
            mTitle.setText(titleStr);
        }
        if (titleSize != 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        }
        if (!FYStringUtils.isEmpty(titleColor)) {
            mTitle.setTextColor(Color.parseColor(titleColor));
        }
        if (isTitleHide()) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    private void initContent() {
        String contentStr = getContentStr();
        int contentSize = getContentSize();
        String contentColor = getContentColor();
        if (!FYStringUtils.isEmpty(contentStr)) {
            // With links enabled, links are searched from startLen to the end of the raw HTML
            // string; that string length is used as the end bound even though the parsed text can
            // be shorter.
            if (isLinkWeb) {
                textLink2Click(FYAPP.getInstance().getApplication(), contentStr, startLen, contentStr.length());
            } else {
                mContent.setText(contentStr);
            }
        }
        if (contentSize != 0) {
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentSize);
        }
        if (!FYStringUtils.isEmpty(contentColor)) {
            mContent.setTextColor(Color.parseColor(contentColor));
        }
        if (isContentHide) {
            mContent.setVisibility(View.GONE);
        } else {
            mContent.setVisibility(View.VISIBLE);
        }
    }

    private void initContent2() {
        String content2Str = getContent2Str();
        int content2Size = getContent2Size();
        String content2Color = getContent2Color();
        if (!FYStringUtils.isEmpty(content2Str)) {
            // Strings of 11 or more characters keep indices 0–2 and everything from index 7
            // onwards, with "****" in between: "12345678901" becomes "123****8901". Shorter
            // strings are shown unchanged.
            if (content2Str.length() >= 11){
                content2Str = content2Str.substring(0,3)+"****"+content2Str.substring(7);
            }
            mContent2.setText(content2Str);
        }
        if (content2Size != 0) {
            mContent2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content2Size);
        }
        if (!FYStringUtils.isEmpty(content2Color)) {
            mContent2.setTextColor(Color.parseColor(content2Color));
        }
        // Visibility of the masked line follows isPhoneTextHide directly: true shows it, false
        // hides it.
        if (isPhoneTextHide) {
            mContent2.setVisibility(View.VISIBLE);
        } else {
            mContent2.setVisibility(View.GONE);
        }
    }

    private void initCancelBtn() {
        String mCancelStr = getmCancelStr();
        // The cancel button's text size comes from the shared content size, not from a separate
        // button size.
        int contentSize = getContentSize();
        String mCancelColor = getmCancelColor();
        if (!FYStringUtils.isEmpty(mCancelStr)) {
            mCancel.setText(mCancelStr);
        }
        if (contentSize != 0) {
            mCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentSize);
        }
        if (!FYStringUtils.isEmpty(mCancelColor)) {
            mCancel.setTextColor(Color.parseColor(mCancelColor));
        }
        // Cancel is only ever hidden here, never forced visible, so the layout's default
        // visibility applies when the flag is false.
        if (ismCancelHide) {
            mCancel.setVisibility(View.GONE);
        }
    }

    private void initSureBtn() {
        // Only text size and visibility are applied to confirm; its enabled state and text color
        // were already set in initView.
        int contentSize = getContentSize();
        if (contentSize != 0) {
            mSure.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentSize);
        }
        if (isIsmSureHide()) {
            mSure.setVisibility(View.GONE);
        } else {
            mSure.setVisibility(View.VISIBLE);
        }
    }

    public FYSmallPoPDialog.OnContinueCancelClick getOnContinueCancelClick() {
        return onContinueCancelClick;
    }

    public void setOnContinueCancelClick(FYSmallPoPDialog.OnContinueCancelClick onContinueCancelClick) {
        this.onContinueCancelClick = onContinueCancelClick;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the dialog starts, the window is reset to a transparent background and
        // centered at 320×260 dp, converted to pixels with the top activity's density.
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The display metrics are filled but not used in the sizing below.
        FYAPP.getInstance().getTopActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = FYDisplayUtil.dpToPxInt(FYAPP.getInstance().getTopActivity(), 320);
        params.height = FYDisplayUtil.dpToPxInt(FYAPP.getInstance().getTopActivity(), 260);
        window.setAttributes(params);
    }

    /**
     * Parses the HTML (legacy mode on API 24+) and shows it so that it has spans. It then rebuilds
     * the text with every span cleared and, for each URLSpan in [start, end), puts a click span on
     * the same range that hands the URL to the web listener. The original links therefore no
     * longer open by themselves.
     */
    private void textLink2Click(Context context, String strHtml, int start, int end) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(strHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(strHtml);
        }
        mContent.setText(spanned);
        //设置textview可以加载网页链接
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Positions are read from the TextView's own Spannable because the spans in ssb are
        // removed by clearSpans; the ranges come out the same because both hold the same parsed
        // text.
        Spannable spannable = (Spannable) mContent.getText();
        URLSpan[] spans = spannable.getSpans(start, end, URLSpan.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
        ssb.clearSpans();
        for (URLSpan urlspan : spans) {
            int flags = ssb.getSpanFlags(urlspan);
            final String url = urlspan.getURL();
            FYNoLineClickSpan clickSpan = new FYNoLineClickSpan() {
                @Override
                public void onClick(View widget) {
                    //连接自己处理
                    onContinueWebClickClick.onContinueClicked(url);
                }
            };
            ssb.setSpan(clickSpan, spannable.getSpanStart(urlspan), spannable.getSpanEnd(urlspan), flags);
            ssb.removeSpan(urlspan);//去除原超链接
        }
        //将点击事件运用在ssb上，ssb是spanned类型的
        mContent.setText(ssb);
    }

    /**
     * Posts to the main looper, so countdown ticks always touch the views on the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Clears the code view's entry; it is a no-op before onCreateView has run.
     */
    public void setEmpty() {
        if (etcode != null)
            etcode.setEmpty();
    }

    /**
     * Seconds left in the current countdown. A tick decrements it before showing it, and reaching
     * 0 resets it to 60.
     */
    public int sec = 60;
    /**
     * Each tick lowers sec first and then shows it, and ticks come one second apart. With sec = 3,
     * the user sees 2s, then 1s, and then the plain resend text with both controls enabled again.
     * At 0, sec is reset to 60 for the next round. Once the dialog's view is gone the ticks stop.
     */
    public Runnable countDown = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the tick chain once the fragment's view is gone, so
            // no later tick touches released views.
            if (getView() == null) {
                return;
            }
            sec--;
            if (sec == 0) {
                sec = 60;
                onSendCodeEnable("重新发送",true);
                mHandler.removeCallbacks(countDown);
            } else {
                onSendCodeEnable("重新发送(" + sec + "s)",false);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 设置发送验证码按钮的文字及可点击状态
     */
    private void onSendCodeEnable(String str,boolean enable) {
        // Both drawables are built from the theme color and a grey, but neither is applied to a
        // view.
        Drawable drawableSel = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(InitConfig.getInstance().getThemeColor()));
        Drawable drawableUnSel = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#999999"));
        // Confirm and the resend text are always enabled or disabled together, so during the
        // countdown the user can neither resend nor confirm.
        if (enable) {
            mSure.setEnabled(true);
            viewficationcodetext.setEnabled(true);
        }else {
            mSure.setEnabled(false);
            viewficationcodetext.setEnabled(false);
        }
        viewficationcodetext.setText(str);
    }

    /**
     * Posts the first tick immediately, and that tick decrements before displaying:
     * doGetCodeWaiting(60) shows "(59s)" at once and re-enables both controls about 59 seconds
     * later. Calling it while a countdown is running adds a second tick chain instead of replacing
     * the first.
     */
    public void doGetCodeWaiting(int sec) {
        this.sec = sec;
        mHandler.post(countDown);
    }

    private void getCode(String userPhone,String type) {
        // Only the length is checked: anything of 11 or more characters is sent, and anything
        // shorter shows a toast and returns with confirm still disabled.
        if (userPhone.length() < 11) {
            FYToast.show("手机号错误，请输入正确的手机号");
            return;
        }


        HttpService.getInstance().vcodeSend(userPhone,type, new HttpServiceListener() {
            @Override
            public void result(ServiceResponse serviceResponse) {
                // Confirm is re-enabled on any server answer, success or failure, before the
                // countdown code runs.
                mSure.setEnabled(true);
                JSONObject jsonObject = new JSONObject();
                if (serviceResponse.getStatus() == 0) {
                    //开启读秒
                    String data = String.valueOf(serviceResponse.getDataValue("data"));
                    try {
                        jsonObject = new JSONObject(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int countdown_seconds = jsonObject.optInt("countdown_seconds");
                    // A missing, zero or negative countdown_seconds falls back to 60. A value of
                    // 90 from the server gives a 90-second countdown.
                    if (countdown_seconds <= 0) {
                        countdown_seconds = 60;
                    }
                    doGetCodeWaiting(countdown_seconds);
                } else {
                    // On failure, the server's message is shown 2000 ms later on a Handler bound
                    // to the current thread's looper, so this path needs the callback to run on a
                    // looper thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FYToast.show(serviceResponse.getMessage());
                        }
                    },2000);
                }
            }
        });

    }


}
