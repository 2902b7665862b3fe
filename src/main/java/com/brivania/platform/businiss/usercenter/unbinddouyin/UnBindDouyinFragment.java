/*
 * Shows the linked Douyin nickname and avatar, and lets the user unlink the account after
 * confirming in a dialog. initView binds the views and reads the user center model. initData then
 * creates the listener and controller and starts the avatar download; the controller must exist
 * before the confirm button can call doUnbind. The unbind button disables itself on click. Cancel,
 * a failed dialog show and every listener callback enable it again. Events 5018 and 5019 record
 * the start and the result of an attempt.
 */
package com.brivania.platform.businiss.usercenter.unbinddouyin;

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
import com.brivania.platform.util.FYLogoController;
import com.brivania.platform.util.FYPDrawableUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.brivania.platform.widget.FYPlatSmallPoPDialog;
import com.brivania.platform.widget.FYToast;
import com.brivania.platform.widget.vcview.CirCleRoundBitmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnBindDouyinFragment extends BaseFragemt implements View.OnClickListener {

    private ImageView bindLogo,ivClose;
    private TextView bindText;

    private Button bindBtn;

    private IUnBindDouyinListener listener;

    private UnBindDouyinController  controller;

    /**
     * Read once in initView for the nickname; setLogoImage gets the avatar URL from the manager
     * again instead of from this field.
     */
    UserCenterModel model;

    private Drawable logoDrawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void managerPage(Bundle mBundle) {
        super.managerPage(mBundle);
    }

    @Override
    public int getLayoutId() {
        // The landscape layout is the default, and orientation "1" switches to the portrait one.
        // Both must define every id looked up in initView.
        int layout= FYResUtils.getLayoutId("fy_land_unbind_douyin");
        if("1".equals(InitConfig.getInstance().getmOrientation())){
            layout= FYResUtils.getLayoutId("fy_portrait_unbind_douyin");
        }
        return layout;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        bindLogo=view.findViewById(FYResUtils.getId("douyinicon"));
        ivClose=view.findViewById(FYResUtils.getId("iv_close"));
        bindText=view.findViewById(FYResUtils.getId("douyinnickname"));
        bindBtn=view.findViewById(FYResUtils.getId("unbindbtn"));
        // The local Douyin icon acts as a placeholder until setLogoImage replaces the background
        // with the downloaded avatar.
        logoDrawable= FYAPP.getInstance().getApplication().getResources().getDrawable(FYResUtils.getDrawableId("fy_douyin"));
        model= FYModelManager.getInstance().getUserCenterModel();
        String nickname=model.getDouyin_nickname();
        bindText.setText(nickname);

        bindLogo.setBackground(logoDrawable);

        bindBtn.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        FYLogoController.controlBottomLogoDisplay(view);
    }

    @Override
    public void initData() {
        super.initData();
        // Must run before any click reaches showUnBind, because the confirm callback uses
        // controller.
        initController();
        setLogoImage(bindLogo);
        LogService.init().eventId("40009").desc("用户中心业务-打开抖音解绑页面").addExtra("message","打开抖音解绑页面").report();
    }

    public void initController(){
        listener=new IUnBindDouyinListener() {
            @Override
            public void onUnBindError(String message) {
                // The controller has already shown the message as a toast, so only the button is
                // restored here.
                bindBtn.setEnabled(true);
            }

            @Override
            public void onUnBindSuccess(Map data) {
                bindBtn.setEnabled(true);
                FYToast.show("已解绑");
                // The stored login type is cleared only when it is "douyinlogin"; any other type
                // stays unchanged.
                if("douyinlogin".equals(FYLocalDataService.getInstance().getLoginType())){
                    FYLocalDataService.getInstance().setLoginType("");
                }
                // Leaves the page the same way the close button does.
                UserCenterFragmentManager.getInstance().switchPage("unbindDouyinBack","");
                report5019EventId("1");
            }

            @Override
            public void onLogoutSuccess(LogoutModel logoutModel) {
                bindBtn.setEnabled(true);
                FYToast.show(logoutModel.getMessage());
                // Recorded as result "0", the same value a cancel records.
                report5019EventId("0");
            }

            @Override
            public void onExit(UserExitModel exitModel) {
                bindBtn.setEnabled(true);
                // The top activity is finished first, then the exit dialog is shown.
                FYAPP.getInstance().getTopActivity().finish();
                NavigaterUtil.doShowExitDialog();
            }
        };
        controller=new UnBindDouyinController(listener);
    }


    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name at runtime, so they are compared through FYResUtils,
        // not constants.
        if(v.getId()==FYResUtils.getId("unbindbtn")){
            // Disabled before the dialog opens, so repeated taps cannot open several dialogs or
            // send several requests.
            bindBtn.setEnabled(false);
            showUnBind();
        }
        else if (v.getId()==FYResUtils.getId("iv_close")){
            UserCenterFragmentManager.getInstance().switchPage("unbindDouyinBack","");
        }
    }

    private void showUnBind(){
        LogService.init().eventId("40009").desc("抖音解绑提示框").report();
        InitConfig config=InitConfig.getInstance();
        // Both backgrounds come from the same helper with arguments 1 and 100, and only the colour
        // differs. getThemeColor must return a string that Color.parseColor accepts, such as
        // "#ff333333", or this throws before the dialog is built.
        Drawable sureDra=FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(),1,100, Color.parseColor(config.getThemeColor()));
        Drawable cancelDra=FYPDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(),1,100,Color.parseColor("#ff999999"));

        final FYPlatSmallPoPDialog dialog=new FYPlatSmallPoPDialog();
        dialog.setTitleStr("提示");
        dialog.setTitleSize(16);
        dialog.setTitleColor("#ff333333");
        dialog.setContentStr("确定要解除抖音绑定？");
        dialog.setContentSize(14);
        dialog.setContentColor("#ff333333");

        dialog.setmSuredrawabe(sureDra);
        dialog.setmSureStr("确定");
        dialog.setmSureSize(14);
        dialog.setmSureColor(InitConfig.getInstance().getThemeColor());

        dialog.setmCancelColor("#ff999999");
        dialog.setmCancelStr("取消");
        dialog.setmCanceldrawabe(cancelDra);
        dialog.setmCancelSize(14);

        dialog.setOnContinueCancelClick(new FYPlatSmallPoPDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String message) {
                // The request is sent first and the start event tracked after it; the result event
                // comes later from a listener callback.
                controller.doUnbind();
                report5018EventId();
            }

            @Override
            public void onCancelClicked(String message) {
                // Cancel restores the button and records result "0" without contacting the server.
                bindBtn.setEnabled(true);

                report5019EventId("0");
            }
        });


        // If show throws, for example after the fragment state is saved, no dialog appears and the
        // button is enabled again.
        try{
            dialog.show(getFragmentManager(), "");
        }catch (Exception e){
            bindBtn.setEnabled(true);
        }
    }

    private void setLogoImage(final ImageView imageView){
        final String icon= FYModelManager.getInstance().getUserCenterModel().getDouyin_avatar();
        // With no avatar URL, the placeholder icon stays and no request is sent.
        if(FYStringUtils.isEmpty(icon)){
            return;
        }

        // The avatar is requested 60dp square and decoded as RGB_565, two bytes per pixel. At a
        // density factor of 3 that is 180 by 180 pixels, about 64 KB.
        int iconSize= AbScreenUtils.dp2px(FYAPP.getInstance().getApplication(),60f);
        ImageRequest imageRequest=new ImageRequest(icon, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    // The image is cropped to a circle. A null result or an OutOfMemoryError
                    // leaves the placeholder in place.
                    Bitmap bitmap=CirCleRoundBitmap.createCirCleRoundBitmap(response);
                    if (bitmap==null){
                        return;
                    }
                    // The drawable is built with the top activity's resources, so this assumes an
                    // activity is still on top when the download finishes.
                    BitmapDrawable drawable=new BitmapDrawable(FYAPP.getInstance().getTopActivity().getResources(), bitmap);

                    imageView.setBackground(drawable);
                }catch (OutOfMemoryError error){
                    return;
                }
            }
        }, iconSize, iconSize, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            // Download failures are ignored, which keeps the placeholder icon.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The request goes to the one shared request queue.
        RequestQueue queue=FYVolley.queue();
        queue.add(imageRequest);
    }

    //埋点：开始解绑
    private void report5018EventId(){
        // Serialised to properties {"mode":"2"}, the same mode value the result event sends.
        HashMap hashMap=new HashMap();
        hashMap.put("mode","2");
        JSONObject jsonObject=new JSONObject(hashMap);
        FYPPointReportModel fypPointModel = new FYPPointReportModel();
        fypPointModel.setEventId("5018");
        fypPointModel.setEventName("unbinding_start");
        fypPointModel.setProperties(jsonObject.toString());
        FYPPointReport.getInstance().track(fypPointModel);

    }
    /**
     * 埋点：解绑结果
     * @param result 0、取消或未解绑，1、解绑成功
     */
    private void report5019EventId(String result){
        // result is "1" only from onUnBindSuccess, while cancel and logout pass "0". The four
        // string properties become one JSON string whose key order follows the HashMap.
        HashMap hashMap=new HashMap();
        hashMap.put("result",result);
        hashMap.put("mode","2");
        hashMap.put("type","0");
        hashMap.put("trigger_type","1");
        JSONObject jsonObject=new JSONObject(hashMap);
        FYPPointReportModel fypPointModel = new FYPPointReportModel();
        fypPointModel.setEventId("5019");
        fypPointModel.setEventName("binding_change_result");
        fypPointModel.setProperties(jsonObject.toString());
        FYPPointReport.getInstance().track(fypPointModel);
    }
}
