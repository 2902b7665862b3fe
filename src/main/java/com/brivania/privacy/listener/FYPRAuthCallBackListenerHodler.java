/*
 * Keeps one process-wide holder of the game's FYPRAuthCallback. Pages report a result through
 * setCallBack, which forwards it to that callback, so the game must call setListener before any
 * page reports.
 */
package com.brivania.privacy.listener;

import com.brivania.privacy.bean.FYPRResponse;

/**
 * Holds the game's callback; setCallBack hands a result to it.
 */
public class FYPRAuthCallBackListenerHodler {
    private static FYPRAuthCallBackListenerHodler instance;
    /**
     * Stays null until setListener runs; a result that arrives then is dropped, not queued.
     */
    private FYPRAuthCallback listener;

    public static FYPRAuthCallBackListenerHodler getInstence() {
        if (instance == null) {
            instance = new FYPRAuthCallBackListenerHodler();
        }
        return instance;
    }

    public void setListener(FYPRAuthCallback listener) {
        this.listener = listener;
    }

    public void setCallBack(FYPRResponse response) {
        if (listener != null) {
            listener.authCallback(response);
        }
    }
}
