package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Tencent QQ Connect's Tencent (a sign-in service; the QQ app can't be had here). It
 * plays the QQ app, signed in as one QQ account per app install: a login is granted at once, and
 * the listener gets {openid, access_token "<account>.<nonce>", expires_in} (the stand-in account
 * server reads the account before the dot).
 */
public class Tencent {
    private final String account;

    private Tencent(Context context) {
        account = "qq" + UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 16);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context.getApplicationContext());
    }

    /** Answers on the main thread after the call returns, as the QQ app's answer comes back later. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0).put("openid", account).put("expires_in", 7776000)
                    .put("access_token", account + "." + UUID.randomUUID().toString().replace("-", ""));
        } catch (JSONException e) {
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
        return 0;
    }
}
