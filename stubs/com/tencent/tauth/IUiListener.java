package com.tencent.tauth;

/**
 * Stand-in for Tencent QQ Connect's IUiListener (the QQ app can't be had here): the answer to a
 * QQ login.
 */
public interface IUiListener {
    /** The login's answer, a JSONObject with "access_token" and "openid". */
    void onComplete(Object response);
}
