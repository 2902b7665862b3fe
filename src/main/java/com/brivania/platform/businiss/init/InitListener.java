/*
 * Callback contract for initialization: one method takes a failure message, one the parsed
 * InitModel, and one extra messages.
 */
package com.brivania.platform.businiss.init;

import com.brivania.platform.model.InitModel;

public interface InitListener {
    /**
     * 初始化失败
     *
     *
     * */
    public void OnInitError(String message);
    /**
     * 初始化结果返回成
     *
     *
     * */
    public void onInitSuccess(InitModel model);
    /**
     * 初始化扩展回调
     *
     *
     * */
    public void onInitExtend(String message);
}
