/*
 * Callbacks that BindPhoneController uses to hand binding outcomes to its screen; onBindExtend
 * carries step results as maps keyed by "type".
 */
package com.brivania.platform.businiss.usercenter.bindphone;

import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UserExitModel;

import java.util.Map;

/**
 * 手机绑定回调
 */

public interface IBindPhoneListener {
    void onBindError(Map maps);

    void onBindSuccess(Map maps);

    void onBindExtend(Map maps);

    void onLogout(LogoutModel logoutModel);

    void onExit(UserExitModel exitModel);

    void onBindCancel(String msg);
}
