/*
 * Sends a real-name certification request (a name and an ID number) through the platform HTTP
 * helper and turns the raw reply into an FYSPResponse for the caller's view control.
 * setIsCertificate starts the asynchronous request, and its Volley callback passes the success
 * flag, body and headers on to setCallBack. On every failure path setCallBack shows a toast and
 * reports status -1. A status 0 reply that carries a data object instead marks the shared login
 * user as certified, stops the real-name manager's timer, reports status 0 with the age, and posts
 * a delayed success toast.
 */
package com.obdavex.sandbox.platform.manager;

import android.os.Handler;

import com.obdavex.sandbox.platform.bean.FYSPLoginUserInfo;
import com.obdavex.sandbox.platform.bean.FYSPResponse;
import com.obdavex.sandbox.platform.listener.FYSPRealNameViewControl;
import com.obdavex.sandbox.platform.service.FYSPPlatformHttpUtil;
import com.obdavex.sandbox.platform.util.FYSPToastUtil;
import com.brivania.core.networkservice.FYNetErrorResponse;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.volley.FYVolley;

import java.util.Map;

import org.json.JSONObject;

public class FYSPRealNameActionManager {
    private static FYSPRealNameActionManager instance;

    private FYSPRealNameActionManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FYSPRealNameActionManager getInstance() {
        if (instance == null) {
            instance = new FYSPRealNameActionManager();
        }
        return instance;
    }

    /**
     * The view control is captured by the callback, and each response reaches it through exactly
     * one realNameCallBack call in setCallBack.
     */
    public void setIsCertificate(String user_name, String id_no, FYSPRealNameViewControl realNameViewControl) {
        FYSPPlatformHttpUtil.getInstance().userSetCertificate(user_name, id_no, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean success, String json, Map headers) {
                setCallBack(success, json, headers, realNameViewControl);
            }
        });
    }

    private void setCallBack(boolean success, String result, Map headers, FYSPRealNameViewControl realNameViewControl) {
        // Built from the headers before any branching, so that every failure branch can toast its
        // getDataValue() text.
        FYNetErrorResponse errorResponse = new FYNetErrorResponse(headers, false);

        if (success) {
            // A reply marked successful but with an empty body is still treated as a failure.
            if (FYStringUtils.isEmpty(result)) {
                FYSPToastUtil.show(errorResponse.getDataValue());
                FYSPResponse response = new FYSPResponse();
                response.setStatus(-1);
                realNameViewControl.realNameCallBack(response);
            } else {
                // A body that does not parse as JSON comes back null here and takes the same -1
                // path.
                JSONObject jsonObject = FYJSONUtils.jsonToJSONObject(result);
                if (jsonObject == null) {
                    FYSPToastUtil.show(errorResponse.getDataValue());
                    FYSPResponse response = new FYSPResponse();
                    response.setStatus(-1);
                    realNameViewControl.realNameCallBack(response);
                } else {
                    String message = jsonObject.optString("message");
                    int status = jsonObject.optInt("status");
                    // optInt yields 0 when "status" is absent or not a number, so such a reply
                    // also enters this branch and then depends on "data" being present.
                    if ("0".equals(String.valueOf(status))) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data == null) {
                            FYSPToastUtil.show(errorResponse.getDataValue());
                            FYSPResponse response = new FYSPResponse();
                            response.setStatus(-1);
                            realNameViewControl.realNameCallBack(response);
                        } else {
                            // optString gives "" when "age" is missing, so the response then
                            // carries an empty age.
                            String age = data.optString("age");

                            // The shared user info is updated before the caller hears of success,
                            // so the callback already sees the new flag.
                            FYSPLoginUserInfo.getInstence().setIsCertificate("0");


                            FYSPResponse response = new FYSPResponse();
                            response.setStatus(0);
                            response.setDataValue("age", age);
                            response.setDataValue("birthday", "");

                            // The timer is stopped before the callback, so it cannot fire again
                            // while the caller reacts to success.
                            FYSPRealNameManager.getInstance().stopTimer();
                            realNameViewControl.realNameCallBack(response);

                            // The Handler binds to the current thread's looper, and the success
                            // toast appears 300 ms after the callback has run.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FYSPToastUtil.show("实名认证成功");
                                }
                            }, 300);
                        }

                    } else {
                        // Shows the server's message, which is "" when the reply has no "message"
                        // field.
                        FYSPToastUtil.show("" + message);
                        FYSPResponse response = new FYSPResponse();
                        response.setStatus(-1);
                        realNameViewControl.realNameCallBack(response);
                    }
                }
            }
        } else {
            // A request that failed at the network level toasts the header-derived error and
            // reports -1.
            FYSPToastUtil.show(errorResponse.getDataValue());
            FYSPResponse response = new FYSPResponse();
            response.setStatus(-1);
            realNameViewControl.realNameCallBack(response);
        }
    }

}
