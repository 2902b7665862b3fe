package com.obdavex.sandbox.platform.manager;

import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 沙盒平台服务器域名；路径以 "/" 开头，所以域名不带结尾的 "/"
 */
public class FYSPUrlManager {
    private static FYSPUrlManager instance = null;

    private static final String SP_PRO_URL = "https://api.sandboxhost.example";
    private static final String SP_SIT_URL = "https://sit-api.sandboxhost.example";
    private static final String SP_DEV_URL = "http://api.devhost.example";
    private Map<String,String> devURLMap = null;

    private String baseURL = null;

    private FYSPUrlManager(){}

    public static FYSPUrlManager getInstance(){
        if (null == instance){
            instance = new FYSPUrlManager();
        }
        return instance;
    }

    public String getBaseURL(){
        String environmentType = FYCUrlService.getInstance().getEnvironmentType();
        //开发调用devURL
        if ("dev".equals(environmentType)){
            devURLMap = FYCUrlService.getInstance().getDevURLMap();
            if (null == devURLMap){
                devURLMap = new HashMap<>();
            }
            String devURL = devURLMap.get("FYSP_URL");
            baseURL = FYStringUtils.isEmpty(devURL) ? SP_DEV_URL : devURL;
        }
        //SIT调用测试环境
        else if ("sit".equals(environmentType)){
            baseURL = SP_SIT_URL;
        }
        //正式环境
        else {
            baseURL = SP_PRO_URL;
        }
        return baseURL;
    }
}
