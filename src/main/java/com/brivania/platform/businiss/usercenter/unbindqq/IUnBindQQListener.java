/*
 * Callbacks through which an unbind controller hands server outcomes to its screen: success,
 * error, forced exit or logout, plus cancel and extend hooks.
 */
package com.brivania.platform.businiss.usercenter.unbindqq;

import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UserExitModel;

import java.util.Map;

public interface IUnBindQQListener {
    void onUnBindSuccess(Map map);

    void onUnBindError(Map map);

    void onUnBindCancel(String msg);

    void onUnBindExtend(Map map);

    void onExit(UserExitModel userExitModel);

    void onLogout(LogoutModel logoutModel);
}
