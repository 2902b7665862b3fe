/*
 * Declares the outcome callbacks that FYWeChatActivity's HTTP replies drive: bind success, error
 * and cancel, login success, error, extend and cancel, and exit, logout and undo, each carrying a
 * model, map or message.
 */
package com.brivania.platform.businiss.wechat;

import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UndoModel;
import com.brivania.platform.model.UserExitModel;

import java.util.Map;

public interface IWeChatListener {
    void onBindSuccess(Map map);

    void onBindError(String str);

    void onBindCancel(String str);

    void onExit(UserExitModel model);

    void onLoginSuccess(LoginModel loginModel, String loginType);

    void onLoginExtend(Map map);

    void onLoginError(Map map);

    void onLoginCancel(String str);

    void onLogoutSuccess(LogoutModel logoutModel);

    void onUndo(UndoModel model);
}
