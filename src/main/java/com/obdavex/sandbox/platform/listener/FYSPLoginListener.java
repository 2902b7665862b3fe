package com.obdavex.sandbox.platform.listener;

import com.obdavex.sandbox.platform.bean.FYSPLoginCallbackInfo;

/**
 * The game's listener for sandbox login results.
 */
public interface FYSPLoginListener {
    /**
     * Status 0 arrives only after the login page has handled the success.
     */
    void loginCallback(FYSPLoginCallbackInfo info);
}
