package com.obdavex.sandbox.platform.listener;

import com.obdavex.sandbox.platform.bean.FYSPResponse;

/**
 * The login page's side of a login request.
 */
public interface FYSPLoginViewControl {
    /**
     * Gets every answer, success or failure. On failure the message has already been toasted.
     */
    void loginCallBack(FYSPResponse response);
}
