/*
 * Holds the pay module's initialization settings and can render them as JSON through getParams.
 * Instances are kept in the FYPAInitInfoUtil singleton, and FYPayHttpUtil reads appId, channelId,
 * companyId and appKey from there when it builds and signs requests. The getters for appKey,
 * channelId and orientation pass the field through FYStringUtils.clearNull, while appId, wxAppId
 * and companyId are returned exactly as set.
 */
package com.brivania.platform.pay.bean;

import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYPAInitInfo {

    private String appId;
    private String appKey;
    private String channelId;
    private String orientation;
    private String wxAppId;
    private String companyId;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return FYStringUtils.clearNull(appKey);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return FYStringUtils.clearNull(channelId);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getOrientation() {
        return FYStringUtils.clearNull(orientation);
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * Each of the six fields goes in under its own field name, read through its getter so the same
     * clearNull handling applies. HashMap gives the JSON no fixed key order.
     */
    public String getParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", getAppId());
        map.put("appKey", getAppKey());
        map.put("channelId", getChannelId());
        map.put("orientation", getOrientation());
        map.put("companyId", getCompanyId());
        map.put("wxAppId", getWxAppId());
        return FYJSONUtils.mapToJSON(map);
    }
}
