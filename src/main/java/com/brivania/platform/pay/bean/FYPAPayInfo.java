/*
 * Carries the data for one payment: order id, goods, amount, user ids and callback fields.
 * getParams renders part of it as JSON. It is stored in FYPAPayInfoUtil, where FYPayHttpUtil reads
 * the values it puts into the signed pay request. Every getter except getUnionId passes its field
 * through FYStringUtils.clearNull.
 */
package com.brivania.platform.pay.bean;

import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

public class FYPAPayInfo {

    private String unionId;
    private String openId;
    private String appOrderId;
    private String goodsId;
    /**
     * Kept as a string, but getPayIndexUrl sends goods_num as the fixed value "1" and never reads
     * this field.
     */
    private String goodsNum;
    private String amount;
    private String goodsName;
    private String appCallbackUrl;
    private String appCallbackExt;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAmount() {
        return FYStringUtils.clearNull(amount);
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOpenId() {
        return FYStringUtils.clearNull(openId);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getGoodsName() {
        return FYStringUtils.clearNull(goodsName);
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsId() {
        return FYStringUtils.clearNull(goodsId);
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsNum() {
        return FYStringUtils.clearNull(goodsNum);
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }

    public String getAppOrderId() {
        return FYStringUtils.clearNull(appOrderId);
    }

    public void setAppOrderId(String appOrderId) {
        this.appOrderId = appOrderId;
    }

    public String getAppCallbackUrl() {
        return FYStringUtils.clearNull(appCallbackUrl);
    }

    public void setAppCallbackUrl(String appCallbackUrl) {
        this.appCallbackUrl = appCallbackUrl;
    }

    public String getAppCallbackExt() {
        return FYStringUtils.clearNull(appCallbackExt);
    }

    public void setAppCallbackExt(String appCallbackExt) {
        this.appCallbackExt = appCallbackExt;
    }

    /**
     * Only six of the nine fields go into the JSON; goodsNum, goodsName and appCallbackUrl are
     * left out. getPayIndexUrl sends goodsName and appCallbackUrl as query parameters on its own.
     * Values come through the getters, so clearNull applies to all of them except unionId.
     */
    public String getParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("appOrderId", getAppOrderId());
        map.put("goodsId", getGoodsId());
        map.put("unionId", getUnionId());
        map.put("openId", getOpenId());
        map.put("amount", getAmount());
        map.put("appCallbackExt", getAppCallbackExt());

        return FYJSONUtils.mapToJSON(map);
    }
}
