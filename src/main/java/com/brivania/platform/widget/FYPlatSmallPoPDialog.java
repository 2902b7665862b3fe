/*
 * Builds a small centered popup whose title, two content texts and two buttons are set through
 * setters before the fragment is shown. onCreateView inflates the fyp_sm_dialog layout and looks
 * up its views, then applies the stored text, size and visibility settings one area at a time.
 * onStart reads the content and link mode again to size the window. Tapping a button reports to
 * the OnContinueCancelClick listener and closes the popup. In link mode, taps on links in the HTML
 * content send their URL to OnContinueWebClick and do not open it.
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
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYDisplayUtil;
import com.brivania.core.utils.FYNoLineClickSpan;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;

/**
 * 平台SDK通用小弹出框。
 */
public class FYPlatSmallPoPDialog extends DialogFragment implements View.OnClickListener {

    public boolean isContentLeft() {
        return isContentLeft;
    }

    public void setContentLeft(boolean contentLeft) {
        isContentLeft = contentLeft;
    }

    /**
     * When true, the main content is aligned left; when false, the layout's own gravity is left in
     * place.
     */
    private boolean isContentLeft;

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

    public boolean isContent2Hide() {
        return isContent2Hide;
    }

    public void setContent2Hide(boolean isContent2Hide) {
        this.isContent2Hide = isContent2Hide;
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

    /**
     * Receives the href of a tapped link in link mode; it must be set before a link can be tapped,
     * because the click span calls it without a check.
     */
    public interface OnContinueWebClick {
        void onContinueClicked(String url);
    }

    public void setOnContinueWebClickClick(OnContinueWebClick onContinueWebClickClick) {
        this.onContinueWebClickClick = onContinueWebClickClick;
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

    public boolean isHideBar() {
        return hideBar;
    }

    public void setHideBar(boolean hideBar) {
        this.hideBar = hideBar;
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


    /**
     * Style settings: a size of 0 keeps the layout's text size and an empty text keeps the
     * layout's own text.
     */
    private String titleStr;
    private String titleColor;
    private int titleSize;
    private boolean isTitleHide;

    private String contentStr;
    private String contentColor;
    private int contentSize;
    private boolean isContentHide;
    private boolean hideBar;
    private String content2Str;
    private String content2Color;
    private int content2Size;
    private boolean isContent2Hide;

    private Drawable mCanceldrawabe;
    private Drawable mSuredrawabe;

    private String mCancelStr;
    private String mCancelColor;
    private int mCancelSize;
    private boolean ismCancelHide;

    private String mSureStr;
    private String mSureColor;
    private int mSureSize;
    private boolean ismSureHide;
    /**
     * Parses the main content as HTML when link mode is off; link mode parses HTML regardless of
     * this flag.
     */
    private boolean isHtml;

    public boolean isHtml() {
        return isHtml;
    }

    public void setHtml(boolean html) {
        isHtml = html;
    }

    /**
     * Link mode parses the content as HTML and reroutes its links to onContinueWebClickClick; it
     * also changes how onStart picks the window height.
     */
    private boolean isLinkWeb;

    /**
     * Offset in the parsed content where link collection starts; a link lying wholly before it
     * loses its span and shows as plain text.
     */
    private int startLen;
    private int enLen;
    private OnContinueWebClick onContinueWebClickClick;
    private OnContinueCancelClick onContinueCancelClick;
    /**
     * View references that initView fills; they stay null until onCreateView has run.
     */
    private TextView mTitle;
    private TextView mContent;
    private TextView mContent2;
    private Button mSure;
    private Button mCancel;
    private RelativeLayout titleBg;
    private View verticalLine;

    /**
     * Button callbacks: the sure button passes "msure" and the cancel button passes "cancel".
     */
    public interface OnContinueCancelClick {
        void onContinueClicked(String type);
        void onCancelClicked(String cancel);
    }

    /**
     * Matches the clicked view against ids looked up by resource name, notifies the listener, then
     * dismisses with state loss allowed so a click arriving after the host saved its state doesn't
     * throw; the listener must be set beforehand since it is called without a null check.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == FYResUtils.getId("mcancel")) {
            onContinueCancelClick.onCancelClicked("cancel");
            dismissAllowingStateLoss();
        } else if (v.getId() == FYResUtils.getId("msure")) {
            onContinueCancelClick.onContinueClicked("msure");
            dismissAllowingStateLoss();
        }
    }


    /**
     * Keeps the dialog open on outside touches and intercepts the back key, so the buttons are the
     * path to close it; the transparent window background lets the layout's own shape show.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //监听返回键
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the back key's down event is consumed; up events and other keys return
                // false and go on to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {  //如果返回键按下
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * initView must run first because every init step writes to the views it looks up; each later
     * step reads only its own settings.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(FYResUtils.getLayoutId("fyp_sm_dialog"), container, false);
        initView(view);
        initTitle();
        initContent();
        initContent2();
        initCancelBtn();
        initSureBtn();
        return view;
    }

    /**
     * Views are found by resource name through FYResUtils, and both buttons share this fragment's
     * onClick.
     */
    private void initView(View v) {
        mTitle = v.findViewById(FYResUtils.getId("title"));
        mContent = v.findViewById(FYResUtils.getId("content"));
        mContent2 = v.findViewById(FYResUtils.getId("content2"));

        mSure = v.findViewById(FYResUtils.getId("msure"));
        mCancel = v.findViewById(FYResUtils.getId("mcancel"));

        titleBg = v.findViewById(FYResUtils.getId("titlebg"));
        verticalLine = v.findViewById(FYResUtils.getId("verticalline"));
        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * 标题的设置。
     */
    private void initTitle() {
        String str = getTitleStr();
        int titleSize = getTitleSize();
        if (!FYStringUtils.isEmpty(str)) {
            mTitle.setText(str);
        }
        // Sizes are in dp, so 16 gives 16dp text, while 0 skips the call and keeps the layout
        // size.
        if (titleSize != 0) {
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        }
        // A hidden title is only ever set GONE, never VISIBLE, so with the flag false the layout's
        // visibility stands.
        if (isTitleHide()) {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 内容的设置。
     */
    private void initContent() {
        String str = getContentStr();
        int contentSize = getContentSize();
        if (!FYStringUtils.isEmpty(str)) {
            // Link mode wins over isHtml: the text goes through textLink2Click, which scans links
            // from startLen up to the raw string's length.
            if (isLinkWeb) {
                textLink2Click(FYAPP.getInstance().getApplication(), str, startLen, str.length());
            } else {
                if (isHtml) {
                    // From API 24 the flag overload is used; FROM_HTML_MODE_LEGACY matches the
                    // parsing of the older one-argument call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mContent.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        mContent.setText(Html.fromHtml(str));
                    }
                } else {
                    mContent.setText(str);
                }
            }
        }
        if (contentSize != 0) {
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentSize);
        }
        // Visibility is set in both branches, so the flag alone decides it, not the layout
        // default.
        if (isContentHide) {
            mContent.setVisibility(View.GONE);
        } else {
            mContent.setVisibility(View.VISIBLE);
        }
        // Gravity is changed only when the flag is set; otherwise the layout's gravity stays.
        if (isContentLeft) {
            mContent.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Same steps as the title, but the text is always plain and visibility is set both ways.
     */
    private void initContent2() {
        String str = getContent2Str();
        int content2Size = getContent2Size();
        boolean isHide = isContent2Hide();
        if (!FYStringUtils.isEmpty(str)) {
            mContent2.setText(str);
        }
        if (content2Size != 0) {
            mContent2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content2Size);
        }
        if (isHide) {
            mContent2.setVisibility(View.GONE);
        } else {
            mContent2.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 取消按钮的设置。
     */
    private void initCancelBtn() {
        String str = getmCancelStr();
        int cancelSize = getmCancelSize();
        if (!FYStringUtils.isEmpty(str)) {
            mCancel.setText(str);
        }
        if (cancelSize != 0) {
            mCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, cancelSize);
        }
        // The divider between the buttons is hidden when either button is hidden and is never made
        // visible in either step, so a lone button has no line beside it.
        if (ismCancelHide) {
            verticalLine.setVisibility(View.GONE);
            mCancel.setVisibility(View.GONE);
        } else {
            mCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 确定按钮的设置。
     */
    private void initSureBtn() {
        String str = getmSureStr();
        int sureSize = getmSureSize();
        if (!FYStringUtils.isEmpty(str)) {
            mSure.setText(str);
        }
        if (sureSize != 0) {
            mSure.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sureSize);
        }
        if (isIsmSureHide()) {
            mSure.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        } else {
            mSure.setVisibility(View.VISIBLE);
        }
    }

    public OnContinueCancelClick getOnContinueCancelClick() {
        return onContinueCancelClick;
    }

    public void setOnContinueCancelClick(OnContinueCancelClick onContinueCancelClick) {
        this.onContinueCancelClick = onContinueCancelClick;
    }

    /**
     * Runs once the view exists and sets the final window layout: centered and 320dp wide,
     * converted with the top activity from FYAPP, which must be present here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        FYAPP.getInstance().getTopActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = FYDisplayUtil.dpToPxInt(FYAPP.getInstance().getTopActivity(), 320f);
        String str = getContentStr();
        if (!FYStringUtils.isEmpty(str)) {
            // Net effect: a non-empty content gets a 224dp height only when it is under 60
            // characters or link mode is on, so a 45-character text gives 224dp while a
            // 100-character plain text keeps the window's existing height.
            if (str.length() >= 60 && !isLinkWeb) {
                if (str.length() < 400 && isLinkWeb) {
                    lp.height = FYDisplayUtil.dpToPxInt(FYAPP.getInstance().getTopActivity(), 224f);
                }
            } else {
                lp.height = FYDisplayUtil.dpToPxInt(FYAPP.getInstance().getTopActivity(), 224f);
            }
        }
        window.setAttributes(lp);
    }


    /**
     * Shows the content as HTML and routes clicks on its links to the web click listener.
     */
    private void textLink2Click(Context context, String textStr, int start, int end) {
        // Parses the HTML once and shows it first so the TextView can be read back with its
        // URLSpans.
        Spanned text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(textStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(textStr);
        }
        mContent.setText(text);
        // The movement method makes the spans respond to taps; setting it before getText also
        // makes the TextView hold its text as a Spannable, which the cast on the next line relies
        // on.
        mContent.setMovementMethod(LinkMovementMethod.getInstance());
        Spannable spanText = (Spannable) mContent.getText();
        // Collects URLSpans overlapping start to end; initContent passes startLen and the raw HTML
        // length as that range.
        URLSpan[] urlSpans = spanText.getSpans(start, end, URLSpan.class);
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // clearSpans strips every span from the copy, including bold or color styling from the
        // HTML, so only the click spans added below remain.
        spannable.clearSpans();
        for (URLSpan url : urlSpans) {
            int flags = spannable.getSpanFlags(url);
            final String linkWeb = url.getURL();
            // Each replacement span captures its own URL and hands it to onContinueWebClickClick
            // instead of opening it.
            ClickableSpan clickable = new FYNoLineClickSpan() {
                @Override
                public void onClick(View widget) {
                    onContinueWebClickClick.onContinueClicked(linkWeb);
                }
            };
            // Positions come from the displayed text, which has the same characters as the copy,
            // so the new span covers exactly the old link text.
            spannable.setSpan(clickable, spanText.getSpanStart(url), spanText.getSpanEnd(url), flags);
            spannable.removeSpan(url);
        }
        // Setting the text again keeps the movement method set above, so the new click spans
        // respond to taps.
        mContent.setText(spannable);
    }

}
