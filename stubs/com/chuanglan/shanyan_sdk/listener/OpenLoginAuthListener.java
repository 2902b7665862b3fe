package com.chuanglan.shanyan_sdk.listener;

/**
 * Stand-in for the one-click (carrier) login SDK's OpenLoginAuthListener (the carrier's service
 * can't be had here): whether the authorisation page opened (code 1000) or why not.
 */
public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
