/*
 * Picks the payment server base URL from the environment type that FYCUrlService reports. "dev"
 * allows an override, "sit" uses a fixed test host, and anything else uses the production host.
 * The URL is recomputed on every getBaseURL call and also stored in basePayURL.
 */
package com.brivania.platform.pay.urlManager;

import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYPayUrlManager {
    private static FYPayUrlManager instance = null;

    //支付域名
    private static final String PAY_PRO_URL = "https://api.payhost.example/pay";
    private static final String PAY_SIT_URL = "https://sit-api.payhost.example/pay";
    private static final String PAY_DEV_URL = "http://api.devhost.example/pay";
    private Map<String,String> devURLMap = null;

    //支付服务器的域名
    private String basePayURL = null;

    private FYPayUrlManager(){}

    public static FYPayUrlManager getInstance(){
        if (null == instance){
            instance = new FYPayUrlManager();
        }
        return instance;
    }

    public String getBaseURL(){
        String environmentType = FYCUrlService.getInstance().getEnvironmentType();
        //开发调用devURL
        if ("dev".equals(environmentType)){
            // A null dev map is replaced by an empty one, so the lookup below falls back to
            // PAY_DEV_URL instead of failing.
            devURLMap = FYCUrlService.getInstance().getDevURLMap();
            if (null == devURLMap){
                devURLMap = new HashMap<>();
            }
            String devPayURL = devURLMap.get("FYP_PAY_URL");
            // A non-empty FYP_PAY_URL entry wins; an absent or empty one selects PAY_DEV_URL.
            basePayURL = FYStringUtils.isEmpty(devPayURL) ? PAY_DEV_URL : devPayURL;
        }
        //SIT调用测试环境
        else if ("sit".equals(environmentType)){
            basePayURL = PAY_SIT_URL;
        }
        //正式环境
        else {
            // The literal-first equals checks let a null or unknown environment type land here as
            // production.
            basePayURL = PAY_PRO_URL;
        }
        return basePayURL;
    }
}
