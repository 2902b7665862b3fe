/*
 * Shows the TapTap account bound in the user center and lets the user remove that binding after a
 * confirmation dialog. initView fills in the nickname and a default TapTap icon. initData then
 * builds the listener and controller, starts an avatar download that may replace the icon, and
 * logs a page-view event. A tap on the button disables it and opens the dialog. Confirming calls
 * the controller, whose result comes back through the listener to re-enable the button, leave the
 * page or end the activity. A successful unbind or a dialog cancel records a binding-change result
 * event; the close icon does not.
 */
package com.brivania.platform.businiss.usercenter.unbindtaptap;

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

public class UnBindTapTapFragment extends BaseFragemt implements View.OnClickListener {
    private ImageView bindLogo;
    private TextView bindText;
    private Button bindBtn;
    private ImageView ivClose;
    private Drawable logoDrawable;
    /**
     * Built in initController; the controller keeps this same instance and reports every server
     * result through it.
     */
    private IUnBindTapTapListener listener;
    /**
     * This stays null until initData runs initController, so the dialog's confirm callback depends
     * on initData having run first.
     */
    private UnBindTapTapController controller;
    /**
     * User-center data read once in initView; setLogoImage asks the model manager again instead of
     * using this field.
     */
    UserCenterModel model;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void managerPage(Bundle savedInstanceState) {
        super.managerPage(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        // Orientation "1" picks the portrait layout; any other value, including null, keeps the
        // landscape one.
        int layoutId = FYResUtils.getLayoutId("fy_land_untaptap");
        if ("1".equals(InitConfig.getInstance().getmOrientation()))
            layoutId = FYResUtils.getLayoutId("fy_portrait_untaptap");
        return layoutId;
    }

    @Override
    public void initView(View fragmentView) {
        super.initView(fragmentView);
        bindLogo = fragmentView.findViewById(FYResUtils.getId("bindlogo"));
        ivClose = fragmentView.findViewById(FYResUtils.getId("iv_close"));
        bindText = fragmentView.findViewById(FYResUtils.getId("bindtext"));
        bindBtn = fragmentView.findViewById(FYResUtils.getId("bindbtn"));
        // Default icon shown until the avatar download succeeds, and kept if it never does.
        logoDrawable = FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_taptap_login"));
        model = FYModelManager.getInstance().getUserCenterModel();
        String userName = model.getTaptap_nickname();
        bindText.setText(userName);
        bindLogo.setBackground(logoDrawable);
        bindBtn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        initController();
        setLogoImage(bindLogo);
        LogService.init()
                .eventId("40014")
                .desc("页面显示" + "-taptap解绑")
                .report();
    }

    public void initController() {
        listener = new IUnBindTapTapListener() {
            @Override
            public void onUnBindSuccess(Map map) {
                bindBtn.setEnabled(true);
                FYToast.show("已解绑");
                // Clears the stored login type only when it was "taptap"; any other login type is
                // kept.
                if ("taptap".equals(FYLocalDataService.getInstance().getLoginType()))
                    FYLocalDataService.getInstance().setLoginType("");
                UserCenterFragmentManager.getInstance().switchPage("unbindTapTapBack", "");
                report5017EventId("1");
            }

            @Override
            public void onUnBindError(Map map) {
                // Error, cancel and extend only re-enable the button; for errors the controller
                // has already shown the server message as a toast.
                bindBtn.setEnabled(true);
            }

            @Override
            public void onUnBindCancel(String msg) {
                bindBtn.setEnabled(true);
            }

            @Override
            public void onUnBindExtend(Map map) {
                bindBtn.setEnabled(true);
            }

            @Override
            public void onExit(UserExitModel userExitModel) {
                // Finishes the app's current top activity, as FYAPP reports it, instead of this
                // fragment's own host.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }

            @Override
            public void onLogout(LogoutModel logoutModel) {
                // Shows the server message and changes nothing else on this page.
                FYToast.show(logoutModel.getMessage());
            }

        };
        controller = new UnBindTapTapController(listener);

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are matched against resource ids looked up by name, so the layout must define
        // "bindbtn" and "iv_close".
        if (id == FYResUtils.getId("bindbtn")) {
            // Disabled before the dialog opens so that a second tap cannot start another
            // confirmation. Success, error, cancel and a failed dialog show turn it back on.
            bindBtn.setEnabled(false);
            showUnBind();
        } else if (id == FYResUtils.getId("iv_close")) {
            // Closing here only switches pages and, unlike cancelling the dialog, records no
            // binding-change event.
            UserCenterFragmentManager.getInstance().switchPage("unbindTapTapBack", "");
        }
    }

    private void showUnBind() {
        LogService.init()
                .eventId("40011")
                .desc("TapTap解绑提示框")
                .report();
        InitConfig config = InitConfig.getInstance();
        // The theme color must be a string that Color.parseColor accepts; it colors both the
        // confirm button's background and its text.
        Drawable sureDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(config.getThemeColor()));
        Drawable cancelDrawable = FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        final FYSmallPoPDialog dialog = new FYSmallPoPDialog();

        dialog.setTitleStr("提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#ff333333");
        dialog.setContentStr("确定解除TapTap绑定？");
        dialog.setContentSize(14);
        dialog.setContentColor("#ff333333");

        dialog.setmSuredrawabe(sureDrawable);
        dialog.setmSureStr("确定");
        dialog.setmSureSize(14);
        dialog.setmSureColor(InitConfig.getInstance().getThemeColor());

        dialog.setmCancelColor("#ff999999");
        dialog.setmCancelStr("取消");
        dialog.setmCanceldrawabe(cancelDrawable);
        dialog.setmCancelSize(14);
        dialog.setOnContinueCancelClick(new FYSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String type) {
                // Confirming leaves the button disabled; the listener callbacks decide when it
                // comes back.
                controller.unTapTapBind();
            }

            @Override
            public void onCancelClicked(String cancel) {
                bindBtn.setEnabled(true);
                // Cancelling is reported as result "0".
                report5017EventId("0");

            }
        });
        // A failure to show the dialog enables the button again.
        try {
            dialog.show(getFragmentManager(), "");
        } catch (Exception e) {
            bindBtn.setEnabled(true);
        }
    }

    private void setLogoImage(final ImageView imageView) {
        // An empty avatar URL returns early and keeps the default TapTap icon.
        String avatarUrl = FYModelManager.getInstance().getUserCenterModel().getTaptap_avatar();
        if (FYStringUtils.isEmpty(avatarUrl))
            return;
        // Requests a square of this dp2px value per side, decoded as RGB_565 and scaled with
        // FIT_XY.
        int size = AbScreenUtils.dp2px(FYAPP.getInstance().getApplication(), 60);
        FYVolley.queue().add(new ImageRequest(avatarUrl, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            try {
                                // A null result from the circular crop, or an OutOfMemoryError,
                                // leaves the current background in place.
                                Bitmap bitmap = CirCleRoundBitmap.createCirCleRoundBitmap(response);
                                if (null == bitmap) return;
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(FYAPP.getInstance().getTopActivity().getResources(), bitmap);
                                // Writes to the bindLogo field, using resources from the top
                                // activity.
                                bindLogo.setBackground(bitmapDrawable);
                            } catch (OutOfMemoryError error) {
                            }
                        }
                    }, size, size
                    , ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                // Download errors are ignored, so the default icon stays.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }

            ));
    }

    // Tracks the result of the binding change (mode "4" = TapTap)
    private void report5017EventId(String aResult) {
        // Properties for event 5017. The result comes from the caller: "1" after a successful
        // unbind, "0" after a dialog cancel. The type "0" and trigger_type "1" are fixed. For
        // example, a success yields JSON with result "1", mode "4", type "0", trigger_type "1".
        HashMap map = new HashMap<>();
        map.put("result", aResult);
        map.put("mode", "4");
        map.put("type", "0");
        map.put("trigger_type", "1");

        // JSONObject turns the map into the string stored as the model's properties; key order
        // follows the HashMap and is not fixed.
        JSONObject jsonObject = new JSONObject(map);
        String str = jsonObject.toString();
        FYPPointReportModel reportModel = new FYPPointReportModel();
        reportModel.setEventId("5017");
        reportModel.setEventName("binding_change_result");
        reportModel.setProperties(str);
        FYPPointReport.getInstance().track(reportModel);
    }
}
