/*
 * Resolves the sandbox platform's base URL. FYCUrlService picks one of the fixed DEV, SIT and PRO
 * hosts under the key FYSP_URL. Callers such as Navigater and FYSPLoginManager append their paths
 * to it.
 */
package com.obdavex.sandbox.platform.manager;

import com.brivania.core.manager.FYCUrlService;

/**
 * 沙盒平台服务器域名；路径以 "/" 开头，所以域名不带结尾的 "/"
 */
public class FYSPUrlManager {
    private static FYSPUrlManager instance = null;

    private static final String SP_PRO_URL = "https://api.sandboxhost.example";
    private static final String SP_SIT_URL = "https://sit-api.sandboxhost.example";
    private static final String SP_DEV_URL = "http://api.devhost.example";

    private FYSPUrlManager(){}

    public static FYSPUrlManager getInstance(){
        if (null == instance){
            instance = new FYSPUrlManager();
        }
        return instance;
    }

    public String getBaseURL(){
        return FYCUrlService.getInstance().getBaseURL("FYSP_URL", SP_DEV_URL, SP_SIT_URL, SP_PRO_URL);
    }
}
