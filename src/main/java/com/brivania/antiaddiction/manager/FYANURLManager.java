/*
 * Picks the anti-addiction server base URL for the configured environment, through a lazily
 * created shared instance.
 */
package com.brivania.antiaddiction.manager;

import com.brivania.core.manager.FYCUrlService;

/**
 * 防沉迷服务器域名；v1 路径以 "/" 开头，所以域名不带结尾的 "/"
 */
public class FYANURLManager {
    private static FYANURLManager instance = null;

    private static final String AN_PRO_URL = "https://api.antihost.example";
    private static final String AN_SIT_URL = "https://sit-api.antihost.example";
    private static final String AN_DEV_URL = "http://api.devhost.example";

    private FYANURLManager(){}

    public static FYANURLManager getInstance(){
        if (null == instance){
            instance = new FYANURLManager();
        }
        return instance;
    }

    public String getBaseURL(){
        // Worked out again on each call: in dev a non-empty "FYAN_URL" entry of devURLMap wins
        // over the dev host, "sit" gives the sit host, and any other environment gives production.
        return FYCUrlService.getInstance().getBaseURL("FYAN_URL", AN_DEV_URL, AN_SIT_URL, AN_PRO_URL);
    }
}
