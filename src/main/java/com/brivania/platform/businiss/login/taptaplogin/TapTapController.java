/*
 * Drives a TapTap login for a listener the caller supplies. loginAction first initialises TapTap's
 * helper with the client id from the combined settings, then registers the result callback, and
 * only then starts the login on the top Activity. On success, TapTap's access token (kid and
 * mac_key) goes to HttpService.taptapLogin, and the server's status decides which listener method
 * is called.
 */
package com.brivania.platform.businiss.login.taptaplogin;

import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.widget.FYToast;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * TapTap login: TapTap signs the player in, then the account logs in with TapTap's MAC token
 * (/taptap/login).
 */
public class TapTapController {

    public void loginAction(final ITapTapLoginActionListener listener) {
        TapLoginHelper.init(FYAPP.getInstance().getApplication(), FYCoreConfigManager.getInstance().getCombineExtra("taptap_client_id"));
        // The callback is registered before startTapLogin so the result has somewhere to go; this
        // code calls the listener only from onLoginSuccess.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                HttpService.getInstance().taptapLogin(accessToken.kid, accessToken.mac_key, new HttpServiceListener() {
                    @Override
                    public void result(ServiceResponse response) {
                        String data = String.valueOf(response.getDataValue("data"));
                        if (response.getStatus() == 0) {
                            // Status 0: the body's data is parsed into the LoginModel and reported
                            // with login type "taptap".
                            listener.onLoginSuccess(new GsonUtil().getGson().fromJson(data, LoginModel.class), "taptap");
                        } else if (response.getStatus() == 3101611) {
                            listener.onUndo(new GsonUtil().getGson().fromJson(data, UndoModel.class));
                        } else {
                            // Any other status is toasted and also handed on as a map holding the
                            // server's status under "code" and its text under "message".
                            FYToast.show(response.getMessage());
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", response.getStatus());
                            map.put("message", response.getMessage());
                            listener.onLoginError(map);
                        }
                    }
                });
            }
        });
        // Started last, after init and registration, asking only for the public_profile scope.
        TapLoginHelper.startTapLogin(FYAPP.getInstance().getTopActivity(), "public_profile");
    }
}
