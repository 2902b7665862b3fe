/*
 * Three result callbacks a game implements, one each for the login check, the online check and the
 * pay alert.
 */
package com.brivania.antiaddiction.listener;

import com.brivania.antiaddiction.model.FYANHealthResponse;

/**
 * 游戏接收防沉迷结果的回调，通过 FYANCallbackManager.setCallBack 设置
 */
public interface FYHealthListener {

    void loginCheckCallback(FYANHealthResponse response);

    void onlineCheckCallback(FYANHealthResponse response);

    void showPayAlertCallback(FYANHealthResponse response);
}
