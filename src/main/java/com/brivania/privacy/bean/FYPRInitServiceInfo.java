package com.brivania.privacy.bean;

import com.brivania.core.manager.FYCoreConfigManager;

/**
 * The privacy service settings: the version of the current agreement, from the settings'
 * "privacy_version". A consent counts only for the version it was given for.
 */
public class FYPRInitServiceInfo {
    private static FYPRInitServiceInfo instance;

    public static FYPRInitServiceInfo getInstance() {
        if (instance == null) {
            instance = new FYPRInitServiceInfo();
        }
        return instance;
    }

    public String getVersion() {
        // Read anew on each call, so a changed "privacy_version" setting applies at once; nothing
        // is cached.
        return FYCoreConfigManager.getInstance().getCombineExtra("privacy_version");
    }
}
