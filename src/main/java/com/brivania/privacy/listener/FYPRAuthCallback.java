package com.brivania.privacy.listener;

import com.brivania.privacy.bean.FYPRResponse;

/**
 * The game's callback for the result of the privacy flow.
 */
public interface FYPRAuthCallback {
    /**
     * The permission page sends status 1 here once the user has consented.
     */
    void authCallback(FYPRResponse response);
}
