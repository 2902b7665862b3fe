/*
 * Starts third-party logins for the quick login screen. TapTap login goes through TapTapController
 * with an inner listener that, on success or undo, closes the auth page and notifies the login
 * activity manager's listener. WeChat and QQ are handed straight to NavigaterUtil. The listener
 * passed to the constructor is only stored.
 */
package com.brivania.platform.businiss.login.quicklogin;

import com.brivania.core.base.FYAPP;
import com.google.gson.Gson;
import com.brivania.platform.businiss.login.taptaplogin.ITapTapLoginActionListener;
import com.brivania.platform.businiss.login.taptaplogin.TapTapController;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYPLoginActivityManager;
import com.brivania.platform.manager.FYPShanYanManager;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.util.NavigaterUtil;

import java.util.HashMap;
import java.util.Map;

public class QuickLoginController {

    private GsonUtil gsonUtil;
    private Gson gson;
    private IQuickLoginListener loginListener;
    private LoginModel loginModel;

    public QuickLoginController(IQuickLoginListener loginListener) {
        this.loginListener = loginListener;
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
    }

    /**
     * Only the success and undo callbacks act; the other four are empty, so a cancel or error from
     * TapTap leaves the screen as it is.
     */
    public void taptapLogin(){
        ITapTapLoginActionListener listener=new ITapTapLoginActionListener() {
            @Override
            public void onLoginCancel(String msg) {

            }

            @Override
            public void onLoginSuccess(LoginModel model, String msg) {
                //登录成功回调信息缓存
                FYCallBackActionManager.getInstance().setLoginSuccessInfo(model,msg);

                // Order matters: the success info is cached first, then whichever activity is
                // topmost at callback time is finished, the auth page closed, and the activity
                // manager's listener, when one is set, receives an empty map.
                FYAPP.getInstance().getTopActivity().finish();

                //关闭闪验授权页
                FYPShanYanManager.getInstance().finishAuthActivity();
                if(FYPLoginActivityManager.getInstance().getListener()!=null){
                    FYPLoginActivityManager.getInstance().getListener().result(new HashMap());
                }
            }

            @Override
            public void onServerError(String msg) {

            }

            @Override
            public void onLoginError(Map map) {

            }

            @Override
            public void onUndo(UndoModel undoModel) {
                //关闭闪验授权页
                FYPShanYanManager.getInstance().finishAuthActivity();
                if(FYPLoginActivityManager.getInstance().getListener()!=null){
                    FYPLoginActivityManager.getInstance().getListener().result(new HashMap());
                }
                // The undo dialog comes last, after the auth page is closed and the listener
                // notified, and is tagged with the source "taptap".
                NavigaterUtil.doLoginUndoDialog(undoModel,"taptap");
            }

            @Override
            public void onLoginExtend(Map extendMap) {

            }
        };
        new TapTapController().loginAction(listener);
    }

    /**
     * Opens WeChat login directly; no agreement check happens in this method.
     */
    public void wxLogin(){
        NavigaterUtil.doOpenWeChatLogin();
    }

    public void qqLogin(){
        NavigaterUtil.doOpenQQLogin();
    }
}
