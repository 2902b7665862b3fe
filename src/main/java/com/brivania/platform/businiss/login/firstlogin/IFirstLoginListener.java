package com.brivania.platform.businiss.login.firstlogin;

import com.brivania.platform.model.LoginModel;
import com.brivania.platform.model.UndoModel;

import java.util.Map;

/**
 * Result callbacks for the first login flow; the type in the map passed to onLoginExtend tells
 * which step produced it.
 */
public interface IFirstLoginListener {
        /**
         * 登录成功回调
         * @param loginModel
         * @param data
         */
        public void onLoginSuccess(LoginModel loginModel, String data);

        /**
         * 登录取消回调
         * @param data
         */
        public void onLoginCancel(String data);
        /**
         * 登录错误回调
         * @param result
         */
        public void onLoginError(Map result);
        /**
         * 注销撤销回调
         * @param model
         */
        public void onUndo( UndoModel model);
        /**
         * 登录额外信息回调
         * @param data
         */
        public void onLoginExtend(Map data);

    }
