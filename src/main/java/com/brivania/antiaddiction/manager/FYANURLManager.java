package com.brivania.antiaddiction.manager;

import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 防沉迷服务器域名；v1 路径以 "/" 开头，所以域名不带结尾的 "/"
 */
public class FYANURLManager {
    private static FYANURLManager instance = null;

    private static final String AN_PRO_URL = "https://api.antihost.example";
    private static final String AN_SIT_URL = "https://sit-api.antihost.example";
    private static final String AN_DEV_URL = "http://api.devhost.example";
    private Map<String,String> devURLMap = null;

    private String baseURL = null;

    private FYANURLManager(){}

    public static FYANURLManager getInstance(){
        if (null == instance){
            instance = new FYANURLManager();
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
            String devURL = devURLMap.get("FYAN_URL");
            baseURL = FYStringUtils.isEmpty(devURL) ? AN_DEV_URL : devURL;
        }
        //SIT调用测试环境
        else if ("sit".equals(environmentType)){
            baseURL = AN_SIT_URL;
        }
        //正式环境
        else {
            baseURL = AN_PRO_URL;
        }
        return baseURL;
    }
}
