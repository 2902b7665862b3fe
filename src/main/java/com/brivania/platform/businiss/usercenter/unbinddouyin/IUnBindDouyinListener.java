/*
 * Callbacks for the result of an unbind request: an error message, a success map, a logout, or an
 * exit that requires signing in again.
 */
package com.brivania.platform.businiss.usercenter.unbinddouyin;

import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UserExitModel;

import java.util.Map;

public interface IUnBindDouyinListener {

    void onUnBindError(String message);/*错误*/

    void onUnBindSuccess(Map data);/*正常回调*/

    void onLogoutSuccess(LogoutModel logoutModel);/*登出回调*/

    void onExit(UserExitModel exitModel);/*需退出重新登录*/


}
