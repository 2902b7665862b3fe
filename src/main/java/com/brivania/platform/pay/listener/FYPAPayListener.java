/*
 * Callbacks to the integrating game: one for initialization results and one for final payment
 * results, each taking an info object.
 */
package com.brivania.platform.pay.listener;

import com.brivania.platform.pay.bean.FYPAInitCallbackInfo;
import com.brivania.platform.pay.bean.FYPAPayCallbakInfo;

/**
 * 类描述：接入方回调给游戏
 */
public interface FYPAPayListener {
    void fypaInitCallback(FYPAInitCallbackInfo callbackInfo);
    void fypaPayCallback(FYPAPayCallbakInfo callbackInfo);
}
