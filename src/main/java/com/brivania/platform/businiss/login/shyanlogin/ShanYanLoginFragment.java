/*
 * Runs the one-click (carrier) login inside this fragment. initData opens the carrier's
 * authorisation page with two listeners: the first reports whether the page could open, and the
 * second hands back a JSON result holding the token. The token goes to HttpService.onShanYanLogin,
 * and the server's status then picks one of three outcomes: the login is stored and the host
 * Activity closes, the undo dialog opens, or a toast shows and the fragment pops.
 */
package com.brivania.platform.businiss.login.shyanlogin;

import android.app.Activity;

import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.base.BaseFragemt;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYCallBackActionManager;
import com.brivania.platform.manager.FYPShanYanManager;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.util.NavigaterUtil;
import com.brivania.platform.widget.FYToast;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-click login with the SIM's number: the carrier's authorisation page answers with a token,
 * which logs in (/oneClick/login). When the carrier cannot, the page goes back.
 */
public class ShanYanLoginFragment extends BaseFragemt {

    @Override
    public int getLayoutId() {
        return FYResUtils.getLayoutId("fy_shanyan_login");
    }

    @Override
    public void initData() {
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // Any code other than 1000 means one-click login is not usable here, so the player
                // sees a toast and this fragment is popped off the back stack.
                if (code != 1000) {
                    FYToast.show("一键登录不可用，请使用其他方式登录");
                    back();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                String token = null;
                try {
                    token = new JSONObject(result).getString("token");
                } catch (JSONException e) {
                    // A result without a parsable token is handled like a failed code: forcing
                    // code to -1 sends it down the same back() path, so token is never null when
                    // it reaches the server.
                    code = -1;
                }
                if (code != 1000) {
                    back();
                    return;
                }
                HttpService.getInstance().onShanYanLogin(token, new HttpServiceListener() {
                    @Override
                    public void result(ServiceResponse response) {
                        String data = String.valueOf(response.getDataValue("data"));
                        // This is called before the status is checked, so the authorisation page
                        // is dismissed for success, undo and failure alike.
                        FYPShanYanManager.getInstance().finishAuthActivity();
                        if (response.getStatus() == 0) {
                            // The login is stored and reported to the game under type
                            // "moblielogin" before the host Activity closes.
                            FYCallBackActionManager.getInstance().setLoginSuccessInfo(new GsonUtil().getGson().fromJson(data, LoginModel.class), "moblielogin");
                            finishPages();
                        } else if (response.getStatus() == 3101611) {
                            // Here the order is reversed: the host closes first, and NavigaterUtil
                            // then opens the undo dialog with the same login type.
                            finishPages();
                            NavigaterUtil.doLoginUndoDialog(new GsonUtil().getGson().fromJson(data, UndoModel.class), "moblielogin");
                        } else {
                            FYToast.show(response.getMessage());
                            back();
                        }
                    }
                });
            }
        });
    }

    /**
     * Callbacks come after the SDK and the network answer, when this fragment may already have
     * been removed; isAdded keeps getFragmentManager from being used then.
     */
    private void back() {
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * getActivity is null once the fragment is detached, so a late callback finishes nothing.
     */
    private void finishPages() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
