/*
 * A lazily created, shared slot for the game's single login listener. Setting a new listener
 * replaces the old one. FYSPLoginManager reads it after a successful login.
 */
package com.obdavex.sandbox.platform.listener;

public class FYSPListenerHolder {
    private static FYSPListenerHolder instance;
    private FYSPLoginListener listener;

    public static FYSPListenerHolder getInstence() {
        if (instance == null) {
            instance = new FYSPListenerHolder();
        }
        return instance;
    }

    public FYSPLoginListener getListener() {
        return listener;
    }

    public void setListener(FYSPLoginListener listener) {
        this.listener = listener;
    }
}
