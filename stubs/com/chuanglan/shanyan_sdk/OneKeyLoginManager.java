package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYAESUtil;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;

import org.json.JSONObject;

/**
 * Stand-in for the one-click (carrier) login SDK's OneKeyLoginManager (a sign-in service; the
 * carrier's number service can't be had here). It plays the carrier: the SIM's own number
 * (TelephonyManager) is the number that logs in; its authorisation page is granted at once, and
 * the token is that number encrypted with the app key, the form the stand-in account server reads.
 * Without a number on the SIM init fails and the page does not open (1023).
 */
public class OneKeyLoginManager {
    private static OneKeyLoginManager instance;

    public static OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    /** Succeeds only when the SIM gives a mobile number. */
    public boolean init() {
        return simNumber() != null;
    }

    /** Answers on the main thread after the call returns. */
    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        final String number = simNumber();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (number == null) {
                    openListener.getOpenLoginAuthStatus(1023, "{\"innerDesc\":\"获取本机号码失败\"}");
                    return;
                }
                openListener.getOpenLoginAuthStatus(1000, "{}");
                String token = FYAESUtil.aesCBCEncrypt(number, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
                loginListener.getOneKeyLoginStatus(1000, new JSONObject(java.util.Collections.singletonMap("token", token)).toString());
            }
        });
    }

    /** The SIM's own mobile number (TelephonyManager), or null. */
    private static String simNumber() {
        TelephonyManager telephony = (TelephonyManager) FYAPP.getInstance().getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String number = telephony == null ? null : telephony.getLine1Number();
        return number != null && number.matches("1\\d{10}") ? number : null;
    }
}
