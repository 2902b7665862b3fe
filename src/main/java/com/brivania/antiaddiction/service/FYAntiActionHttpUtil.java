/*
 * Sends four anti-addiction requests to paths under the base URL from FYANURLManager: config
 * fetch, real-name lookup, real-name submit and monthly payment amount lookup. Every method builds
 * a string map of app, channel and device identifiers, a timestamp and an 8-character nonce. It
 * signs that map with the app key through FYSignUtils, adds the signature, and sends it through
 * one shared FYVolley. When the response arrives, the parameters, timings and body are reported
 * through LogService as event 2001, and then the caller's callback gets the unchanged result. The
 * class is a lazily created singleton reached through getInstance.
 */
package com.brivania.antiaddiction.service;

import com.brivania.antiaddiction.api.IAntiAddtionApi;
import com.brivania.antiaddiction.manager.FYANURLManager;
import com.brivania.antiaddiction.model.FYANLimitPayInfo;
import com.brivania.antiaddiction.model.FYANRealNameInfo;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYURLUtils;
import com.brivania.core.volley.FYVolley;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IAntiAddtionApi, so code that holds the interface gets these signed HTTP calls.
 * Results reach the caller only through the callback.
 */
public class FYAntiActionHttpUtil implements IAntiAddtionApi {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FYAntiActionHttpUtil instance;

    /**
     * All four methods share this one request object, and each sets its HTTP method on it right
     * before sending. The setting left by an earlier call is therefore always overwritten.
     */
    private FYVolley volley = new FYVolley(0);

    private FYAntiActionHttpUtil() {
    }

    /**
     * The first call constructs the instance, and later calls return that same object.
     */
    public static FYAntiActionHttpUtil getInstance() {
        if (instance == null) {
            instance = new FYAntiActionHttpUtil();
        }
        return instance;
    }

    /**
     * 获取防沉迷配置
     */
    @Override
    public void getConfig(final FYVolley.FYVolleyResponse callback) {
        final String url = FYANURLManager.getInstance().getBaseURL() + "health/config/get";
        // The nonce is the first 8 characters of a fresh random UUID, so the signed content
        // differs per request even when every other field repeats.
        final String random = FYStringUtils.getRandomUUID().substring(0, 8);
        final String isDebug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;
        final Map<String, String> map = new HashMap();
        map.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        map.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        map.put("device_id", FYDeviceInfo.getDeviceUUID());
        // The timestamp comes from FYServerConfigManager.getServerTime, not from
        // System.currentTimeMillis, which is used only for the logged timings.
        map.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
        map.put("sdk_version", "3.3.52");
        map.put("sign_type", "md5");
        map.put("sign_nonce", random);
        map.put("sign_version", "1.0");
        map.put("is_debug", isDebug);
        map.put("api_version", "1.1");
        // The signature covers every entry put so far, with the app key as secret. The sign entry
        // must be added only after this call, and any field put later would be sent unsigned.
        final String sign = FYSignUtils.sign(map, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        map.put("sign", sign);
        // Set just before sending because the FYVolley instance is shared. The report below
        // records this request as GET.
        volley.setHttpMethod(0);
        // Device-clock start time in milliseconds. The logged duration is end minus start, so a
        // start of 1000 and an end of 1350 give 350.
        final long clientStartTime = System.currentTimeMillis();
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String response, Map responseInfo) {
                long clientEndTime = System.currentTimeMillis();
                // The captured map still holds the sign entry, so the logged params include the
                // signature along with every request field.
                String params = FYURLUtils.mapToURLParam(map);
                // The report is built before the caller's callback runs, so the network log entry
                // is already sent even if the callback throws.
                LogService.init().eventId("2001").desc(url)
                        .addExtra("params", params)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(responseInfo)
                        .addJsonExtra("response", response)
                        .netWorkReport();
                // The callback gets the success flag, body and response info exactly as received,
                // without parsing.
                callback.onResponse(isSuccess, response, responseInfo);
            }
        });
    }

    /**
     * 是否实名
     */
    @Override
    public void isRealName(FYANRealNameInfo param, final FYVolley.FYVolleyResponse callback) {
        final String url = FYANURLManager.getInstance().getBaseURL() + "health/certification/get";
        final String random = FYStringUtils.getRandomUUID().substring(0, 8);
        final String isDebug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;
        final HashMap<String, String> map = new HashMap();
        map.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        map.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        // union_id and open_id are put as the param returns them. addRealName passes open_id
        // through clearNull instead.
        map.put("union_id", param.getUnionId());
        map.put("open_id", param.getOpenId());
        map.put("device_id", FYDeviceInfo.getDeviceUUID());
        map.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
        map.put("sign_type", "md5");
        map.put("sign_nonce", random);
        map.put("sign_version", "1.0");
        map.put("is_debug", isDebug);
        map.put("sdk_version", "3.3.52");
        map.put("api_version", "1.1");

        // As in getConfig, signing happens after the last field is put.
        final String sign = FYSignUtils.sign(map, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        map.put("sign", sign);
        volley.setHttpMethod(0);
        final long clientStartTime = System.currentTimeMillis();
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String response, Map responseInfo) {
                long clientEndTime = System.currentTimeMillis();
                String params = FYURLUtils.mapToURLParam(map);
                LogService.init().eventId("2001").desc(url)
                        .addExtra("params", params)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(responseInfo)
                        .addJsonExtra("response", response)
                        .netWorkReport();
                callback.onResponse(isSuccess, response, responseInfo);
            }
        });

    }

    /**
     * 添加实名信息
     */
    @Override
    public void addRealName(FYANRealNameInfo param, final FYVolley.FYVolleyResponse callback) {
        final String url = FYANURLManager.getInstance().getBaseURL() + "health/certification/set";
        final String random = FYStringUtils.getRandomUUID().substring(0, 8);
        // type tells which identity field is filled. It stays empty when neither is set, and age
        // alone gives 3. A birthday gives 2 and wins even when age is also set, because its check
        // runs second.
        String type = "";
        if (!FYStringUtils.isEmpty(param.getIdentityAge())) {
            type = "3";
        }
        if (!FYStringUtils.isEmpty(param.getIdentityBirthday())) {
            type = "2";
        }
        final String isDebug = FYCoreConfigManager.getInstance().FY_GAME_DEBUG;
        // The birthday is sent only in AES-CBC encrypted form, keyed with the app key. clearNull
        // below is applied to the encrypted result, not to the raw birthday.
        final String encryptedBirthday = FYAESUtil.aesCBCEncrypt(param.getIdentityBirthday(), FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        final HashMap<String, String> map = new HashMap();
        map.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        map.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        map.put("device_id", FYDeviceInfo.getDeviceUUID());
        // Optional fields (open_id, the encrypted birthday, age) go through
        // FYStringUtils.clearNull before being put, while union_id is put as is.
        map.put("open_id", FYStringUtils.clearNull(param.getOpenId()));
        map.put("union_id", param.getUnionId());
        map.put("birthday_encrypted", FYStringUtils.clearNull(encryptedBirthday));
        map.put("type", type);
        map.put("age", FYStringUtils.clearNull(param.getIdentityAge()));
        map.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
        map.put("sign_type", "md5");
        map.put("sign_nonce", random);
        map.put("sign_version", "1.0");
        map.put("is_debug", isDebug);
        map.put("api_version", "1.1");
        map.put("sdk_version", "3.3.52");
        final String sign = FYSignUtils.sign(map, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        map.put("sign", sign);
        // This is the only request here that sends with method 1, and it is logged below as POST.
        volley.setHttpMethod(1);
        final long clientStartTime = System.currentTimeMillis();
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String response, Map responseInfo) {
                long clientEndTime = System.currentTimeMillis();
                String params = FYURLUtils.mapToURLParam(map);
                LogService.init().eventId("2001").desc(url)
                        .addExtra("params", params)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(responseInfo)
                        .addJsonExtra("response", response)
                        .netWorkReport();
                callback.onResponse(isSuccess, response, responseInfo);
            }
        });

    }

    /**
     * 获取月支付额度
     */
    @Override
    public void getCountAmount(FYANLimitPayInfo param, final FYVolley.FYVolleyResponse callback) {
        // The path is under pay/api rather than health, but on the same base URL.
        final String url = FYANURLManager.getInstance().getBaseURL() + "pay/api/getUserMonAmount";
        final String random = FYStringUtils.getRandomUUID().substring(0, 8);
        final HashMap<String, String> map = new HashMap();
        map.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        map.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        map.put("device_id", FYStringUtils.clearNull(FYDeviceInfo.getDeviceUUID()));
        // server_id is put as given, while device_id, player_id and open_id go through clearNull.
        map.put("server_id", param.getServerId());
        map.put("player_id", FYStringUtils.clearNull(param.getPlayerId()));
        map.put("open_id", FYStringUtils.clearNull(param.getOpenId()));
        map.put("timestamp", FYServerConfigManager.getInstance().getServerTime());
        map.put("sign_type", "md5");
        map.put("sdk_version", "3.3.52");
        map.put("sign_nonce", random);
        map.put("sign_version", "1.0");
        map.put("api_version", "1.1");
        final String sign = FYSignUtils.sign(map, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        map.put("sign", sign);
        final long clientStartTime = System.currentTimeMillis();
        // Set again here even though the earlier requests may have left it at the same value,
        // since another call could have switched the shared object to 1.
        volley.setHttpMethod(0);
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String response, Map responseInfo) {
                long clientEndTime = System.currentTimeMillis();
                String params = FYURLUtils.mapToURLParam(map);
                LogService.init().eventId("2001").desc(url)
                        .addExtra("params", params)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(responseInfo)
                        .addJsonExtra("response", response)
                        .netWorkReport();
                callback.onResponse(isSuccess, response, responseInfo);
            }
        });
    }
}
