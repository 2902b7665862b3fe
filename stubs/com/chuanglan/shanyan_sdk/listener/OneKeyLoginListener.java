package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the one-click (carrier) login SDK's OneKeyLoginListener (the carrier's service
 * can't be had here): the one-click result, code 1000 with {"token": ...}.
 */
public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
