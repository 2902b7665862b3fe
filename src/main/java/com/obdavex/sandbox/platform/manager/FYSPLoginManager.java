/*
 * Builds and sends the sandbox login request, then turns the raw HTTP outcome into an FYSPResponse
 * for the login page. The request map gets the app id, user name and encrypted password before the
 * sign is computed. The response callback turns a failed request or an unparsed body into status
 * -1. It then toasts any failure, calls the page, and notifies the stored listener only on
 * success.
 */
package com.obdavex.sandbox.platform.manager;

import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.networkservice.FYNetErrorResponse;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.volley.FYVolley;
import com.obdavex.sandbox.platform.bean.FYSPLoginCallbackInfo;
import com.obdavex.sandbox.platform.bean.FYSPResponse;
import com.obdavex.sandbox.platform.listener.FYSPListenerHolder;
import com.obdavex.sandbox.platform.listener.FYSPLoginViewControl;
import com.obdavex.sandbox.platform.util.FYSPToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sandbox login: posts the user name and the AES-encrypted password, signed with the app key, and
 * hands the answer to the login page. A failure is toasted; after a success has been handled by the
 * page, the game's listener hears status 0.
 */
public class FYSPLoginManager {
    private static final String LOGIN_PATH = "/sandbox/user/login";
    private static FYSPLoginManager instance;

    public static FYSPLoginManager getInstance() {
        if (instance == null) {
            instance = new FYSPLoginManager();
        }
        return instance;
    }

    public void userLogin(String userName, String password, final FYSPLoginViewControl view) {
        // The game app key is used both as the AES key for the password and as the signing key.
        String appKey = FYCoreConfigManager.getInstance().FY_GAME_APPKEY;
        Map<String, String> params = new HashMap<>();
        params.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        params.put("user_name", userName);
        params.put("password_encrypted", FYAESUtil.aesCBCEncrypt(password, appKey));
        // Runs after the three fields are in the map, so the sign is computed from them and is not
        // itself part of its input.
        params.put("sign", FYSignUtils.sign(params, appKey));
        new FYVolley(1).request(FYSPUrlManager.getInstance().getBaseURL() + LOGIN_PATH, params, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean success, String body, Map headers) {
                FYSPResponse response = new FYSPResponse();
                // A failed request skips parsing and takes the -1 branch, as does a null result
                // from FYJSONUtils.
                JSONObject json = success ? FYJSONUtils.jsonToJSONObject(body) : null;
                if (json == null) {
                    response.setStatus(-1);
                    response.setMessage(new FYNetErrorResponse(headers, false).getDataValue());
                } else {
                    // A body without a status field also reads as -1, so it is treated as a
                    // failure and toasted.
                    response.setStatus(json.optInt("status", -1));
                    response.setMessage(json.optString("message"));
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // Copies every top-level key of data into the response; nested objects are
                        // stored as JSONObject values, not flattened.
                        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            response.setDataValue(key, data.opt(key));
                        }
                    }
                }
                if (response.getStatus() != 0) {
                    FYSPToastUtil.show(response.getMessage());
                }
                // The page hears both success and failure, after any toast and before the game
                // listener, which is called only for status 0.
                view.loginCallBack(response);
                if (response.getStatus() == 0 && FYSPListenerHolder.getInstence().getListener() != null) {
                    FYSPLoginCallbackInfo info = new FYSPLoginCallbackInfo();
                    info.setStatus(0);
                    FYSPListenerHolder.getInstence().getListener().loginCallback(info);
                }
            }
        });
    }
}
