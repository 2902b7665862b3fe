package com.obdavex.sandbox.platform.bean;

/**
 * A login result for the game: 0 logged in (the user is in FYSPLoginUserInfo), 310202 the user
 * closed the login dialog.
 */
public class FYSPLoginCallbackInfo {
    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * 0 or 310202, per the class comment. FYSPLoginManager only ever sends 0.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
