package com.brivania.platform.manager;

import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base URLs of the account server and of its H5 pages by environment (FYPayUrlManager's pattern):
 * dev reads the settings' dev URL map (key "FYP_URL"), sit and production have fixed hosts.
 */
public class FYPURLManager {
    private static FYPURLManager instance = null;

    //账号域名
    private static final String PLATFORM_PRO_URL = "https://api.accounthost.example/passport";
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
        String environmentType = FYCUrlService.getInstance().getEnvironmentType();
        //开发调用devURL
        if ("dev".equals(environmentType)) {
            return devURL();
        }
        //SIT调用测试环境
        else if ("sit".equals(environmentType)) {
            return PLATFORM_SIT_URL;
        }
        //正式环境
        return PLATFORM_PRO_URL;
    }

    /** The H5 pages (account deletion clause); in dev they come from the same server. */
    public String getBaseWeblogoutURL() {
        String environmentType = FYCUrlService.getInstance().getEnvironmentType();
        if ("dev".equals(environmentType)) {
            return devURL();
        } else if ("sit".equals(environmentType)) {
            return WEBLOGOUT_SIT_URL;
        }
        return WEBLOGOUT_PRO_URL;
    }

    private String devURL() {
        Map<String, String> devURLMap = FYCUrlService.getInstance().getDevURLMap();
        if (null == devURLMap) {
            devURLMap = new HashMap<>();
        }
        String devURL = devURLMap.get("FYP_URL");
        return FYStringUtils.isEmpty(devURL) ? PLATFORM_DEV_URL : devURL;
    }
}
