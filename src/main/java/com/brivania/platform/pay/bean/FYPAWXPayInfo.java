/*
 * Shared holder for the current payment's order identifiers and pay URLs, with the WeChat and
 * Alipay URLs kept separately. getInstance creates it on first call and returns the same object
 * afterwards. The getters for wxPayurl, aliPayUrl and wxOrderId go through
 * FYStringUtils.clearNull, while getOrderId returns the stored value unchanged.
 */
package com.brivania.platform.pay.bean;

import com.brivania.core.utils.FYStringUtils;

public class FYPAWXPayInfo {
    private static FYPAWXPayInfo instance;
    //微信订单号
    private String wxOrderId;
    //支付订单号
    private String orderId;

    private String wxPayurl;
    private String aliPayUrl;

    public static FYPAWXPayInfo getInstance() {
        if (instance == null) {
            instance = new FYPAWXPayInfo();
        }
        return instance;
    }

    public String getWxPayurl() {
        return FYStringUtils.clearNull(wxPayurl);
    }

    public void setWxPayurl(String wxPayurl) {
        this.wxPayurl = wxPayurl;
    }

    public String getAliPayUrl() {
        return FYStringUtils.clearNull(aliPayUrl);
    }

    public void setAliPayUrl(String aliPayUrl) {
        this.aliPayUrl = aliPayUrl;
    }

    public String getWxOrderId() {
        return FYStringUtils.clearNull(wxOrderId);
    }

    public void setWxOrderId(String wxOrderId) {
        this.wxOrderId = wxOrderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
