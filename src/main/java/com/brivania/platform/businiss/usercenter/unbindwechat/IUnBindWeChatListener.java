/*
 * Callbacks through which the WeChat unbind request reports its outcome: success, an error status,
 * a forced logout, or an exit for certain statuses.
 */
package com.brivania.platform.businiss.usercenter.unbindwechat;

import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.UserExitModel;

import java.util.Map;

/**
 *微信解绑接口回调
 */
public interface IUnBindWeChatListener {

    void onUnBindSuccess(Map map);

    void onUnBindCancel(String msg);

    /**
     * op请求的其它问题返回的错误码
     */
    void onUnBindError(Map map);

    void onUnBindExtend(Map map);

    void onLogout(LogoutModel logoutModel);

    void onExit(UserExitModel userExitModel);
}
