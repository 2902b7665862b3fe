package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the TapTap login SDK's TapLoginHelper (a sign-in service; the TapTap app can't be
 * had here). It plays the TapTap app, signed in as one TapTap account per app install: a login is
 * granted at once with a token whose kid reads "<account>.<nonce>" (the stand-in account server
 * reads the account before the dot) and a fresh mac_key.
 */
public class TapLoginHelper {
    private static String account;
    private static TapLoginResultCallback callback;

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);
    }

    public static void init(Context context, String clientId) {
        account = "tap" + UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 16);
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    /** Answers on the main thread after the call returns, as TapTap's answer comes back later. */
    public static void startTapLogin(Activity activity, String... permissions) {
        final AccessToken token = new AccessToken();
        token.kid = account + "." + UUID.randomUUID().toString().replace("-", "");
        token.mac_key = UUID.randomUUID().toString().replace("-", "");
        final TapLoginResultCallback answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.onLoginSuccess(token);
            }
        });
    }
}
