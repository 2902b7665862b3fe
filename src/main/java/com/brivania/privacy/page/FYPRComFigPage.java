/*
 * Shows a second-chance privacy consent dialog whose two buttons record the user's choice against
 * the current service version and report it through the shared auth callback holder. onCreateView
 * picks a landscape or portrait layout from the configured game orientation and stores that flag
 * in screenOri. It also builds a linked list of protocol titles. onStart later reads screenOri to
 * size the window, so it relies on onCreateView having run first. Back presses and outside touches
 * are swallowed, so the buttons are the only way out.
 */
package com.brivania.privacy.page;

import sdk.privacy.internal.consent.ConsentRecorder;
import sdk.privacy.internal.crypto.ProtocolParamEncoder;
import sdk.privacy.internal.text.LinkTextHelper;
import sdk.privacy.internal.url.ProtocolUrlProvider;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYDisplayUtil;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYResUtils;
import com.brivania.privacy.bean.FYPRInitInfo;
import com.brivania.privacy.bean.FYPRInitServiceInfo;
import com.brivania.privacy.bean.FYPRPermissionInfo;
import com.brivania.privacy.bean.FYPRResponse;
import com.brivania.privacy.listener.FYPRAuthCallBackListenerHodler;

import java.util.ArrayList;

public class FYPRComFigPage extends DialogFragment implements View.OnClickListener {
    /**
     * These public view fields are filled in onCreateView and stay null until the layout is
     * inflated.
     */
    public TextView mtvTitle;

    public TextView mContentTV, mContentTV2;

    public Button mSureBtn, mCancelBtn;

    /**
     * Orientation flag copied in onCreateView; "1" selects both the portrait layout and the
     * portrait window size in onStart.
     */
    public String screenOri;

    public ImageView mIconImg;

    /**
     * Created lazily on the first agree click and reused, so later clicks check isAdded instead of
     * building a second instance.
     */
    public FYPRAuthorityPage authorityPage;

    @Override
    public void onClick(View v) {
        // Agree path: dismiss first, then persist consent as true against the service version
        // before choosing the next step.
        if (v.getId() == FYResUtils.getId("zoom_sure")) {
            this.dismissAllowingStateLoss();
            String version = FYPRInitServiceInfo.getInstance().getVersion();
            ConsentRecorder.getInstance().saveAgreement(true, version);
            // 跳转到权限申请页
            ArrayList<FYPRPermissionInfo> permissionInfos = FYPRInitInfo.getInstance().getmPermissionInfos();
            // When there are permissions to request, this method sends no callback and leaves the
            // result to the permission page. A null or empty list reports status 1 here.
            if (permissionInfos != null && permissionInfos.size() > 0) {
                if (authorityPage == null) {
                    authorityPage = new FYPRAuthorityPage();
                }

                try {
                    // Skips show when the page is already attached, so a repeated tap cannot add
                    // it twice.
                    if (!authorityPage.isAdded()) {
                        authorityPage.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
                    }
                } catch (IllegalStateException e) {
                    FYLog.d(e.toString());
                    FYPRResponse response = new FYPRResponse();
                    response.setStatus(1);
                    response.setMessage("用户已同意授权");
                    FYPRAuthCallBackListenerHodler.getInstence().setCallBack(response);
                }
            } else {
                FYPRResponse response = new FYPRResponse();
                response.setStatus(1);
                response.setMessage("用户已同意授权");
                FYPRAuthCallBackListenerHodler.getInstence().setCallBack(response);
            }
        } else if (v.getId() == FYResUtils.getId("zoom_cancel")) {
            // Refuse path records false, reports status 2, and only then dismisses.
            String version = FYPRInitServiceInfo.getInstance().getVersion();
            ConsentRecorder.getInstance().saveAgreement(false, version);
            FYPRResponse response = new FYPRResponse();
            response.setStatus(2);
            response.setMessage("用户不同意授权");
            FYPRAuthCallBackListenerHodler.getInstence().setCallBack(response);
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Together with the key listener below, this leaves the buttons as the only way to close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key's ACTION_DOWN stops the default cancel; other keys and
                // the up event fall through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }

        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layout = FYResUtils.getLayoutId("fypr_usertwo_argree");
        screenOri = FYCoreConfigManager.getInstance().FY_GAME_ORIENTATION;
        // Only "1" means portrait; any other value, including null, keeps the landscape layout.
        if ("1".equals(screenOri)) {
            layout = FYResUtils.getLayoutId("fypr_portrait_usertwo_agree");
        }
        View v = inflater.inflate(layout, container, false);

        mtvTitle = v.findViewById(FYResUtils.getId("tv_title"));
        mContentTV = v.findViewById(FYResUtils.getId("tv_content"));
        mContentTV2 = v.findViewById(FYResUtils.getId("tv_content2"));
        mSureBtn = v.findViewById(FYResUtils.getId("zoom_sure"));
        mIconImg = v.findViewById(FYResUtils.getId("fypr_iconwarn"));
        mSureBtn.setOnClickListener(this);
        mCancelBtn = v.findViewById(FYResUtils.getId("zoom_cancel"));
        mCancelBtn.setOnClickListener(this);
        // Same back-key swallowing as the dialog, for when the cancel button holds focus.
        mCancelBtn.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        ArrayList<String> protocolNames = FYPRInitInfo.getInstance().getProtocolTitles();
        String link = "";
        if (protocolNames != null && protocolNames.size() > 0) {
            // Each title becomes an anchor on the one shared protocol URL, with the encoded
            // 1-based index as its query. For example, the second title gets "?" plus encode("2").
            // Every anchor ends with the 、 separator.
            for (int i = 0; i < protocolNames.size(); i++) {
                String name = protocolNames.get(i);
                String url = ProtocolUrlProvider.getInstance().getProtocolUrl();
                String secretStr = "?" + ProtocolParamEncoder.getInstance().encode(String.valueOf(i + 1));
                String secretUrl = url + secretStr;
                String agreement = "<a href='" + secretUrl + "'>  《" + name + "》  </a>、";
                link = link + agreement;
            }
        }
        // 去掉末尾多余的顿号
        if (link.length() > 2) {
            // Any built anchor is longer than 2 characters, so this runs whenever at least one
            // title exists. It removes one trailing character; with no titles, link stays empty.
            link = link.substring(0, link.length() - 1);
        }

        if (link.length() != 0) {

        }
        mContentTV.setText("您需要同意用户协议和隐私政策后才能正常游戏。如您不同意，很遗憾我们将无法为您提供服务。");
        String linkContent = "您可通过阅读完整的" + link + "来了解详情。";
        // 9 is the character length of the prefix 您可通过阅读完整的. The range passed to LinkTextHelper
        // therefore starts right after it and spans link.length() characters of the raw link
        // string.
        int start = 9;
        int end = link.length() + 9;
        LinkTextHelper.setLinkText(FYAPP.getInstance().getApplication(), linkContent, mContentTV2, start, end);


        mCancelBtn.setText("不同意并退出");
        mSureBtn.setText("同意并继续");
        mtvTitle.setText("隐私授权二次确认");
        // Fake bold thickens glyphs through the paint without needing a bold typeface.
        mtvTitle.getPaint().setFakeBoldText(true);
        mContentTV.getPaint().setFakeBoldText(true);
        mIconImg.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Runs after super.onStart, when the dialog window is in use. The default window
        // background is replaced with a transparent one so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics ds = new DisplayMetrics();
        // Metrics come from the top activity's display, not from this fragment's own activity.
        FYAPP.getInstance().getTopActivity().getWindowManager().getDefaultDisplay().getMetrics(ds);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Portrait sizes both sides from screen width: on a 1080-pixel-wide screen the window is
        // 972 by 864 pixels. Landscape uses a fixed 475 by 264 dp, converted with the top
        // activity's density.
        if ("1".equals(screenOri)) {
            wlp.width = ds.widthPixels * 90 / 100;//宽度
            wlp.height = ds.widthPixels * 80 / 100;
        } else {
            wlp.width = FYDisplayUtil.dpToPxInt(FYAPP.getInstance().getTopActivity(), 475.0F);//宽度
            wlp.height = FYDisplayUtil.dpToPxInt(FYAPP.getInstance().getTopActivity(), 264.0F);
        }

        window.setAttributes(wlp);
    }
}
