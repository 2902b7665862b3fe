/*
 * Builds the signed parameter map for the order-creation request, supplies the request URL, and
 * turns the raw reply into an FYCombineResponse. The builder gathers values from the pay info, the
 * user singleton, device info and config managers, then signs the finished map with the game app
 * key. The parser maps network failure, an empty body or unparseable JSON to 8001. A non-zero
 * server status or a missing data object maps to 11002. A successful reply maps to 0 and carries
 * order_id, notify_url and the data object.
 */
package com.brivania.combine.service;

import com.brivania.combine.manager.FYCombineConfigManager;
import com.brivania.combine.manager.FYCombineURLManager;
import com.brivania.combine.manager.FYCombineUser;
import com.brivania.combine.model.FYCombinePayInfo;
import com.brivania.combine.model.FYCombineResponse;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYNetworkUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付 生成订单服务
 */

public class FYCombinePayOrderService {

    /**
     * 生成 订单请求参数
     */
    public Map buildPayOrderParams(FYCombinePayInfo payInfo, String addition) {
        FYCoreConfigManager sdkConfig = FYCoreConfigManager.getInstance();
        FYCombineConfigManager.getInstance();
        FYCombineUser user = FYCombineUser.getInstance();
        String sign_time = FYServerConfigManager.getInstance().getServerTime();
        // The nonce is the first 8 characters of a fresh random UUID, so two builds with the same
        // input still produce different parameters and signatures.
        String sign_nonce = FYStringUtils.getRandomUUID().substring(0, 8);
        String paymentCode = FYCombineConfigManager.getInstance().getCombineExtra("payment_code");
        String data_version = sdkConfig.getGameExtra("data_version");
        String isDebug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;
        // role_id is the MD5 of server id and player id joined with no separator; for example,
        // server "s1" and player "42" hash the text "s142".
        String role_id = FYMD5Utils.md5(payInfo.getServerId() + payInfo.getPlayerId());
        final Map paramsMap = new HashMap();
        paramsMap.put("pay_amount", payInfo.getPayAmount());
        paramsMap.put("game_order_id", payInfo.getGameOrderId());
        paramsMap.put("goods_id", payInfo.getGoodsId());
        paramsMap.put("goods_name", payInfo.getGoodsName());
        paramsMap.put("app_id", sdkConfig.FY_GAME_APPID);
        paramsMap.put("device_id", FYDeviceInfo.getDeviceUUID());
        paramsMap.put("startup_id", FYServerConfigManager.getInstance().getStartUpId());
        paramsMap.put("channel_id", sdkConfig.FY_GAME_CHANNELID);

        paramsMap.put("payment_code", paymentCode);
        paramsMap.put("game_version", user.getGameVersion());
        // os is fixed to "1", aaid is sent empty, and sdk_version is a literal rather than a value
        // read from config.
        paramsMap.put("os", "1");

        paramsMap.put("player_id", payInfo.getPlayerId());
        paramsMap.put("role_id", role_id);
        paramsMap.put("player_name", payInfo.getPlayerName());
        paramsMap.put("player_level", payInfo.getPlayerLevel());
        paramsMap.put("vip_level", payInfo.getVipLevel());
        paramsMap.put("server_id", payInfo.getServerId());
        paramsMap.put("user_id", user.getUserId());


        paramsMap.put("open_id", user.getOpenId());
        paramsMap.put("union_id", user.getUnionId());
        paramsMap.put("channel_ext", FYStringUtils.clearNull(addition));

        paramsMap.put("aaid", "");
        paramsMap.put("sdk_version", "3.3.64");
        paramsMap.put("data_version", data_version);
        paramsMap.put("network_mode", FYNetworkUtils.networkType(FYAPP.getInstance().getApplication()));
        paramsMap.put("device_type", FYDeviceInfo.getDeviceModel());
        paramsMap.put("notify_ext", payInfo.getNotifyExt());

        // The timestamp comes from the server time manager, not the device clock.
        paramsMap.put("timestamp", sign_time);
        paramsMap.put("os_version", FYDeviceInfo.getOSVersion());
        paramsMap.put("sign_type", "md5");
        paramsMap.put("sign_nonce", sign_nonce);
        paramsMap.put("sign_version", "1.0");
        paramsMap.put("is_debug", isDebug);
        paramsMap.put("api_version", "1.1");
        paramsMap.put("notify_url", payInfo.getNotifyURL());
        paramsMap.put("pay_sign_type", payInfo.getPaySignType());
        // Signing must come after every other put, because a key added later would be sent but not
        // covered by the signature; the sign key itself is added afterward and so is not part of
        // the signed content.
        String sign = FYSignUtils.sign(paramsMap, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        paramsMap.put("sign", sign);
        return paramsMap;
    }

    /**
     * 获取订单请求的URL
     */
    public String getPayOrderURL() {
        // The path is appended to whatever base URL the URL manager currently returns.
        return FYCombineURLManager.getInstance().getBaseURL() + "/pay/order/create";
    }

    /**
     * 解析 返回响应内容
     */
    public FYCombineResponse parsePayOrderResponse(boolean isSuccess, final String orderResponse) {
        FYCombineResponse response = new FYCombineResponse();
        // Network failure and an empty body both give status 8001 with no message set.
        if (isSuccess == false) {
            //网络失败
            response.setStatus(8001);
            return response;

        }
        if (FYStringUtils.isEmpty(orderResponse)) {
            //非法数据
            response.setStatus(8001);
            return response;
        }

        final JSONObject data = FYJSONUtils.jsonToJSONObject(orderResponse);
        // The null check covers a body that jsonToJSONObject could not parse; an empty object {}
        // is also rejected with 8001.
        if (data == null || data.length() == 0) {
            //非法数据
            response.setStatus(8001);
            return response;
        }
        // A missing status defaults to -1 and is treated like any non-zero status: 11002, with the
        // server message prefixed "[combine]:" in both message fields.
        int status = data.optInt("status", -1);
        if (status != 0) {
            response.setStatus(11002);
            response.setExtraMessage("[combine]:" + data.optString("message", ""));
            response.setMessage("[combine]:" + data.optString("message", ""));
            return response;
        } else {
            JSONObject payData = data.optJSONObject("data");
            // Status 0 without a usable data object still fails with 11002, and the whole raw
            // reply becomes the message while extraMessage stays unset.
            if (payData == null || payData.length() == 0) {
                //非法数据
                response.setStatus(11002);
                response.setMessage(orderResponse);
                return response;
            } else {
                // On success, order_id and notify_url default to "" when absent, and the full data
                // object is kept under "data" for callers needing other fields.
                response.setStatus(0);
                response.setDataValue("order_id", payData.optString("order_id", ""));
                response.setDataValue("notify_url", payData.optString("notify_url", ""));

                response.setDataValue("data", payData);
                return response;
            }

        }
    }


}
