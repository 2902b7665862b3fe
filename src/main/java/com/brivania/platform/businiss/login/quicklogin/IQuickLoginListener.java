/*
 * Callback contract reporting how a quick login attempt ended: cancel, success with a LoginModel,
 * server or login error, undo, or extra map data.
 */
package com.brivania.platform.businiss.login.quicklogin;

import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.UndoModel;

import java.util.Map;

public interface IQuickLoginListener {

    void onLoginCancel(String msg);

    void onLoginSuccess(LoginModel model, String msg);

    void onServerError(String msg);

    void onLoginError(Map map);

    void onUndo(UndoModel model);

    void onLoginExtend(Map map);

}
