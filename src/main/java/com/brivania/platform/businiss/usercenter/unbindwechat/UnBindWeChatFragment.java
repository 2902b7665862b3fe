/*
 * Shows the bound WeChat nickname and avatar and lets the user unbind after a confirmation dialog.
 * initView binds the views and fills in the nickname from the user center model. initData then
 * builds the listener and controller and starts the avatar download, so the controller exists
 * before any click can reach it. Tapping the button disables it and opens the dialog. Confirming
 * calls the controller, and the listener callbacks re-enable the button, return to the
 * "unbindwechatback" page or end the session. Results are reported as event 5017.
 */
package com.brivania.platform.businiss.usercenter.unbindwechat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYResUtils;
import com.brivania.core.utils.FYStringUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.brivania.core.volley.FYVolley;
import com.brivania.core.widget.FYSmallPoPDialog;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.UserCenterFragmentManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UserCenterModel;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.FYLocalDataService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.AbScreenUtils;
import com.brivania.platform.util.FYPDrawableUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.brivania.platform.widget.FYToast;
import com.brivania.platform.widget.vcview.CirCleRoundBitmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *微信解绑
 * eventId:40011
 * eventName:"微信解绑提示框"
 */
public class UnBindWeChatFragment extends BaseFragemt implements View.OnClickListener {

    /**
     * Null until initController runs from initData; the dialog's confirm handler calls it.
     */
    private UnBindWeChatController controller;
    private TextView bindText;
    private Button bindBtn;
    private ImageView bindLogo;
    private ImageView ivClose;
    private Drawable logoDrawable;
    /**
     * Read in initView for the nickname and not refreshed afterwards.
     */
    UserCenterModel model;
    private IUnBindWeChatListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void managerPage(Bundle bundle) {
        super.managerPage(bundle);
    }

    @Override
    public int getLayoutId() {
        // The landscape layout is the default; only orientation "1" switches to the portrait
        // layout.
        int id = FYResUtils.getLayoutId("fy_land_unbindwechat");
        if ("1".equals(InitConfig.getInstance().getmOrientation())) {
            id = FYResUtils.getLayoutId("fy_portrait_unbindwechat");
        }
        return id;
    }

    @Override
    public void initView(View contentView) {
        super.initView(contentView);
        bindLogo = contentView.findViewById(FYResUtils.getId("bindlogo"));
        ivClose = contentView.findViewById(FYResUtils.getId("iv_close"));
        bindText = contentView.findViewById(FYResUtils.getId("bindtext"));
        bindBtn = contentView.findViewById(FYResUtils.getId("bindbtn"));
        // The bundled WeChat icon is set first as a placeholder and stays if the avatar cannot be
        // loaded.
        logoDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_weixin"));

        // The user center model must be non-null, because the nickname is read from it directly.
        model = FYModelManager.getInstance().getUserCenterModel();
        String nickName = model.getWechat_nickname();
        bindText.setText(nickName);
        bindLogo.setBackground(logoDrawable);
        bindBtn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        initController();
        // This must run after initView, since it draws into bindLogo.
        setLogoImage(bindLogo);
        // Event 40014 is logged each time initData runs.
        LogService.init()
                .eventId("40014")
                .desc("页面显示-微信解绑")
                .report();
    }

    public void initController() {
        // Success, cancel, error and extend re-enable the button. Logout and exit leave it
        // disabled.
        listener = new IUnBindWeChatListener() {
            @Override
            public void onUnBindSuccess(Map map) {
                bindBtn.setEnabled(true);
                FYToast.show("已解绑");
                String loginType = FYLocalDataService.getInstance().getLoginType();
                // The stored login type is cleared only if it was WeChat login, so other login
                // types are kept.
                if ("wechatlogin".equals(loginType)) {
                    FYLocalDataService.getInstance().setLoginType("");
                }
                // Goes to the same page as the close icon.
                UserCenterFragmentManager.getInstance().switchPage("unbindwechatback", "");
                report5017EventId("1");
            }

            @Override
            public void onUnBindCancel(String msg) {
                bindBtn.setEnabled(true);
            }

            @Override
            public void onUnBindError(Map map) {
                bindBtn.setEnabled(true);
            }

            @Override
            public void onUnBindExtend(Map map) {
                bindBtn.setEnabled(true);
            }

            @Override
            public void onLogout(LogoutModel logoutModel) {
                FYToast.show(logoutModel.getMessage());
                // A forced logout is reported to 5017 as a failed change, result "0".
                report5017EventId("0");
            }

            @Override
            public void onExit(UserExitModel userExitModel) {
                // The top activity is finished before the exit dialog is requested.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }
        };
        controller = new UnBindWeChatController(listener);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids are looked up at runtime rather than being constants, so an if-else chain
        // is used instead of a switch.
        if (id == FYResUtils.getId("bindbtn")) {
            // Disabling the button before the dialog opens blocks repeated taps. It is enabled
            // again on cancel, on a failed show, or by the listener callbacks.
            bindBtn.setEnabled(false);
            showUnBind();
        } else if (id == FYResUtils.getId("iv_close")) {
            UserCenterFragmentManager.getInstance().switchPage("unbindwechatback", "");
        }
    }

    /**
     * 解绑提示框
     */
    private void showUnBind() {

        LogService.init()
                .eventId("40011")
                .desc("微信解绑提示框")
                .report();

        InitConfig config = InitConfig.getInstance();
        // Color.parseColor throws IllegalArgumentException unless the theme color is a string it
        // accepts, such as "#ff333333".
        Drawable sureDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(config.getThemeColor()));
        Drawable cancelDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        FYSmallPoPDialog smallPoPDialog = new FYSmallPoPDialog();
        smallPoPDialog.setTitleStr("提示");
        smallPoPDialog.setTitleSize(16);
        smallPoPDialog.setTitleColor("#ff333333");

        smallPoPDialog.setContentStr("确定要解除微信绑定？");
        smallPoPDialog.setContentSize(14);
        smallPoPDialog.setContentColor("#ff333333");

        smallPoPDialog.setmSuredrawabe(sureDrawable);
        smallPoPDialog.setmSureStr("确定");
        smallPoPDialog.setmSureSize(14);

        smallPoPDialog.setmSureColor(InitConfig.getInstance().getThemeColor());
        smallPoPDialog.setmCancelColor("#ff999999");
        smallPoPDialog.setmCancelStr("取消");
        smallPoPDialog.setmCanceldrawabe(cancelDrawable);
        smallPoPDialog.setmCancelSize(14);

        smallPoPDialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String s) {
                // The button stays disabled here until the controller's result reaches a listener
                // callback.
                controller.unWxBind();
            }

            @Override
            public void onCancelClicked(String s) {
                bindBtn.setEnabled(true);
                // Cancelling is reported as result "0", the same as a logout.
                report5017EventId("0");
            }
        });

        // If show throws, for example after the fragment state is saved, no dialog appears and the
        // button is enabled again.
        try {
            smallPoPDialog.show(getFragmentManager(), "");
        } catch (Exception e) {
            bindBtn.setEnabled(true);
        }
    }

    /**
     * 加载微信头像并裁剪为圆形
     */
    private void setLogoImage(final ImageView imageView) {
        // With no avatar URL, the placeholder icon is left in place.
        String logo = FYModelManager.getInstance().getUserCenterModel().getWechat_avatar();
        if (FYStringUtils.isEmpty(logo)) {
            return;
        }

        // The pixel size of 60dp, used as the maximum width and height when the image is decoded.
        int imageViewLength = AbScreenUtils.dp2px(FYAPP.getInstance().getApplication(), 60.0F);

        // The request goes to the one shared request queue.
        RequestQueue queue = FYVolley.queue();
        // Volley scales the image down to fit the given bounds and decodes it as RGB_565, which
        // takes 2 bytes per pixel instead of 4 for ARGB_8888.
        ImageRequest request = new ImageRequest(logo, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    // A null result or an OutOfMemoryError leaves the placeholder unchanged.
                    Bitmap circle = CirCleRoundBitmap.createCirCleRoundBitmap(response);
                    if (circle == null) {
                        return;
                    }
                    // The drawable uses the top activity's resources for its density.
                    BitmapDrawable bitmapD = new BitmapDrawable(FYAPP.getInstance().getTopActivity().getResources(), circle);
                    imageView.setBackground(bitmapD);
                } catch (OutOfMemoryError memoryError) {
                }
            }
        }, imageViewLength, imageViewLength, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            // Load errors are ignored, so the placeholder remains.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        queue.add(request);
    }

    /**
     * eventId:5017
     * eventName:"binding_change_result"
     */
    private void report5017EventId(String result) {
        // Only "result" varies: "1" after a successful unbind, "0" after a cancel or a logout.
        // mode, type and trigger_type are always "0", "0" and "1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("result", result);
        map.put("mode", "0");
        map.put("type", "0");
        map.put("trigger_type", "1");
        // The map becomes a JSON object string with these four keys, which is passed as the event
        // properties.
        JSONObject jsonObject = new JSONObject(map);
        String jsonString = jsonObject.toString();
        FYPPointReportModel model = new FYPPointReportModel();
        model.setEventId("5017");
        model.setEventName("binding_change_result");
        model.setProperties(jsonString);
        FYPPointReport.getInstance().track(model);
    }
}
