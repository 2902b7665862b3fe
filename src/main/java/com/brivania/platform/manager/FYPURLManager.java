package com.brivania.platform.manager;

import com.brivania.core.manager.FYCUrlService;

/**
 * Base URLs of the account server and of its H5 pages by environment (FYPayUrlManager's pattern):
 * dev reads the settings' dev URL map (key "FYP_URL"), sit and production have fixed hosts.
 */
public class FYPURLManager {
    private static FYPURLManager instance = null;

    //账号域名
    private static final String PLATFORM_PRO_URL = "https://api.accounthost.example/passport";
    /**
     * The account hosts end in /passport, and the H5 hosts below do not.
     */
    private static final String PLATFORM_SIT_URL = "https://sit-api.accounthost.example/passport";
    private static final String PLATFORM_DEV_URL = "http://api.devhost.example/passport";
    //H5页面域名
    private static final String WEBLOGOUT_PRO_URL = "https://h5.accounthost.example";
    private static final String WEBLOGOUT_SIT_URL = "https://sit-h5.accounthost.example";

    private FYPURLManager() {
    }

    public static FYPURLManager getInstance() {
        if (null == instance) {
            instance = new FYPURLManager();
        }
        return instance;
    }

    public String getBaseURL() {
        // Arguments go dev default, sit, production. Swapping them points an environment at the
        // wrong host.
        return FYCUrlService.getInstance().getBaseURL("FYP_URL", PLATFORM_DEV_URL, PLATFORM_SIT_URL, PLATFORM_PRO_URL);
    }

    /** The H5 pages (account deletion clause); in dev they come from the same server. */
    public String getBaseWeblogoutURL() {
        // Uses the same "FYP_URL" key and dev default as getBaseURL.
        return FYCUrlService.getInstance().getBaseURL("FYP_URL", PLATFORM_DEV_URL, WEBLOGOUT_SIT_URL, WEBLOGOUT_PRO_URL);
    }
}
