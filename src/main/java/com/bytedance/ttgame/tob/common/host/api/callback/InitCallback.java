package com.bytedance.ttgame.tob.common.host.api.callback;

/** The game's callback for GBCommonSDK.init. */
public interface InitCallback {
    void onSuccess();

    /**
     * Called instead of onSuccess when init fails.
     */
    void onFailed(int code, String message);
}
