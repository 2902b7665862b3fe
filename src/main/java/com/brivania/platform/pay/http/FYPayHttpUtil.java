/*
 * Builds signed parameters for the pay server, then either turns them into a pay page URL or sends
 * an Alipay order query through a shared FYVolley. baseParam gathers app, user and device fields
 * from FYPAInitInfoUtil, FYPAPayInfoUtil and FYServerConfigManager. Each entry method then adds
 * its own fields, signs the map with the init appKey through FYSignUtils, and appends the sign.
 * Both the init info and the pay info must be set before any call, because their holders are
 * dereferenced directly.
 */
package com.brivania.platform.pay.http;

import com.android.volley.Request;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYNetworkUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYURLUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.platform.pay.FYPay;
import com.brivania.platform.pay.bean.FYPAInitInfoUtil;
import com.brivania.platform.pay.bean.FYPAPayInfoUtil;
import com.brivania.platform.pay.service.LogService;
import com.brivania.platform.pay.urlManager.FYPayUrlManager;
import com.brivania.platform.pay.util.FYPAIsInstallWeChatOrAliPay;

import java.util.HashMap;
import java.util.Map;

public class FYPayHttpUtil {

    /**
     * One FYVolley serves every request from this singleton. It starts as POST, and once
     * getAlipayServer switches it to GET it stays GET for any later request sent through it.
     */
    private FYVolley volley;
    private String deviceId = "";

    private static FYPayHttpUtil instance;

    private FYPayHttpUtil() {
        volley = new FYVolley(Request.Method.POST);
    }

    public static FYPayHttpUtil getInstance() {
        if (instance == null) {
            instance = new FYPayHttpUtil();
        }
        return instance;
    }

    /**
     * 支付接口请求
     */
    public String getPayIndexUrl() {

        // If getInitInfo() or getPayInfo() is still null, baseParam and the reads below throw
        // NullPointerException.
        Map map = baseParam();

        String amount = FYPAPayInfoUtil.getInstance().getPayInfo().getAmount();
        String goodsId = FYPAPayInfoUtil.getInstance().getPayInfo().getGoodsId();
        String goodsName = FYPAPayInfoUtil.getInstance().getPayInfo().getGoodsName();
        String orderId = FYPAPayInfoUtil.getInstance().getPayInfo().getAppOrderId();
        String callbackUrl = FYPAPayInfoUtil.getInstance().getPayInfo().getAppCallbackUrl();
        String callbackStr = FYPAPayInfoUtil.getInstance().getPayInfo().getAppCallbackExt();

        // Both install checks run against the current top activity; their results are sent as
        // enable_alipay and enable_wxpay.
        String isZfbInstalled = FYPAIsInstallWeChatOrAliPay.checkAliPayInstalled(FYAPP.getInstance().getTopActivity());
        String isWxInstalled = FYPAIsInstallWeChatOrAliPay.checkWxInstalled(FYAPP.getInstance().getTopActivity());
        String appKey = FYPAInitInfoUtil.getInstance().getInitInfo().getAppKey();

        map.put("enable_alipay", FYStringUtils.clearNull(isZfbInstalled));
        map.put("enable_wxpay", FYStringUtils.clearNull(isWxInstalled));
        map.put("pay_amount", FYStringUtils.clearNull(amount));
        map.put("goods_id", FYStringUtils.clearNull(goodsId));
        map.put("goods_name", FYStringUtils.clearNull(goodsName));
        // The quantity is always sent as one, whatever FYPAPayInfo.goodsNum holds.
        map.put("goods_num", "1");
        map.put("app_order_id", FYStringUtils.clearNull(orderId));
        map.put("app_callback_uri", FYStringUtils.clearNull(callbackUrl));
        map.put("app_callback_ext", FYStringUtils.clearNull(callbackStr));

        // The sign is computed over the map as it stands, so it must come after every other put. A
        // parameter added after this line would reach the server outside the signature.
        String sign = FYSignUtils.sign(map, appKey);
        map.put("sign", sign);

        String query = FYURLUtils.mapToURLParam(map);

        // No request is made here. The caller gets the base URL plus "/index?" plus the encoded
        // signed parameters, sign included.
        return FYPayUrlManager.getInstance().getBaseURL() + "/index?" + query;
    }


    /**
     * 获取支付宝配置的订单信息
     */
    public void getAlipayServer(final String responsePayUrl, final FYVolley.FYVolleyResponse response) {
        final String url = FYPayUrlManager.getInstance().getBaseURL() + "/alipay";

        final Map map = baseParam();

        String appKey = FYPAInitInfoUtil.getInstance().getInitInfo().getAppKey();
        // The value passed in as responsePayUrl is sent as order_id.
        map.put("order_id", FYStringUtils.clearNull(responsePayUrl));
        map.put("platform_method", "app");

        String sign = FYSignUtils.sign(map, appKey);
        map.put("sign", sign);

        volley.setHttpMethod(Request.Method.GET);

        // Timing is measured on the client, starting here and ending in the callback. For example,
        // a start of 1000 ms and an end of 1350 ms logs a duration of 350.
        final long clientStartTime = System.currentTimeMillis();
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String result, Map resultMap) {
                final long clientEndTime = System.currentTimeMillis();
                final String paramStr = FYURLUtils.mapToURLParam(map);
                // Reports event 2001 with the URL, signed parameters, outcome, timing and
                // response. This runs before the caller's callback, for both successful and failed
                // responses.
                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", paramStr)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(resultMap)
                        .addJsonExtra("response", result)
                        .netWorkReport();
                response.onResponse(isSuccess, result, resultMap);
            }
        });
    }

    /**
     * Builds a fresh map of the fields every request shares: ids, device and OS details, SDK
     * version, server timestamp and signing metadata. Callers then add their own fields and the
     * sign.
     */
    public Map baseParam() {
        //设备UUID超过32位时取其MD5
        deviceId = FYDeviceInfo.getDeviceUUID();
        // A 36-character device UUID exceeds 32 and is replaced by its FYMD5Utils.md5 digest; one
        // of 32 characters or fewer is sent as is.
        if (deviceId.length() > 32) {
            deviceId = FYMD5Utils.md5(deviceId);
        }

        String appId = FYPAInitInfoUtil.getInstance().getInitInfo().getAppId();
        String unionId = FYPAPayInfoUtil.getInstance().getPayInfo().getUnionId();
        String openID = FYPAPayInfoUtil.getInstance().getPayInfo().getOpenId();
        String channelId = FYPAInitInfoUtil.getInstance().getInitInfo().getChannelId();
        String companyId = FYPAInitInfoUtil.getInstance().getInitInfo().getCompanyId();


        String serverTime = FYServerConfigManager.getInstance().getServerTime();
        // The first eight characters of a fresh random UUID, so the nonce changes on each call.
        String sign_nonce = FYStringUtils.getRandomUUID().substring(0, 8);

        Map map = new HashMap<>();

        map.put("app_id", FYStringUtils.clearNull(appId));
        map.put("channel_id", FYStringUtils.clearNull(channelId));
        map.put("union_id", FYStringUtils.clearNull(unionId));
        map.put("open_id", FYStringUtils.clearNull(openID));

        map.put("device_id", deviceId);
        map.put("startup_id", FYServerConfigManager.getInstance().getStartUpId());
        map.put("os", "1");
        //idfa,设备标识符
        map.put("idfa", "");
        //aaid,设备标识符
        map.put("aaid", "");
        map.put("company_id", FYStringUtils.clearNull(companyId));

        map.put("network_mode", FYNetworkUtils.networkType(FYAPP.getInstance().getApplication()));
        map.put("device_type", FYStringUtils.clearNull(FYDeviceInfo.getDeviceModel()));//设备型号
        map.put("os_version", FYStringUtils.clearNull(FYDeviceInfo.getOSVersion()));
        map.put("sdk_version", FYPay.getInstance().version());

        map.put("timestamp", serverTime);
        map.put("sign_type", "md5");
        map.put("sign_nonce", sign_nonce);
        map.put("sign_version", "1.0");
        map.put("source", "obdavex");
        return map;
    }
}
