/*
 * Callback contract the rebind controller uses to report its outcomes to the screen: success,
 * logout, forced exit, error, and typed extension maps that drive the next step.
 */
package com.brivania.platform.businiss.usercenter.rebind;

import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UserExitModel;

import java.util.Map;

public interface IReBindPhoneListener {

    void onBindSuccess(Map map);

    void onBindCancel(String tips);

    void onLogout(LogoutModel model);

    void onExit(UserExitModel userExitModel);

    void onBindExtend(Map map);

    void onBindError(Map map);

}
