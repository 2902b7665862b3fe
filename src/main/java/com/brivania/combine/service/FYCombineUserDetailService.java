/*
 * Runs the user-detail step that follows login. It builds a signed request from the login
 * response, parses the reply, and merges the result into the FYCombineUser singleton and the login
 * response. buildUserDetailParams sends the login user_id, and the login token as "code".
 * parseUserDetailResponse maps network failure, an empty body or bad JSON to 8001, and a rejected
 * or dataless reply to 10001. handleUserDetailResult returns the parse result unchanged on
 * failure. Otherwise, non-empty detail values override the login user id, birthday and age, and it
 * returns the same login response object after updating it.
 */
package com.brivania.combine.service;

import com.brivania.combine.manager.FYCombineConfigManager;
import com.brivania.combine.manager.FYCombineURLManager;
import com.brivania.combine.manager.FYCombineUser;
import com.brivania.combine.model.FYCombineResponse;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYNetworkUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户详情服务
 */
public class FYCombineUserDetailService {

    /**
     * 生成 访问详情请求参数
     */
    public Map buildUserDetailParams(FYCombineResponse login_response, String extend) {
        FYCoreConfigManager core = FYCoreConfigManager.getInstance();
        String sign_time = FYServerConfigManager.getInstance().getServerTime();
        // A fresh 8-character nonce from a random UUID makes each request's signature differ.
        String sign_nonce = FYStringUtils.getRandomUUID().substring(0, 8);
        String passport_code = FYCombineConfigManager.getInstance().getCombineExtra("passport_code");
        String isDebug = core.FY_GAME_DEBUG;

        Map<String, String> map = new HashMap<>();
        map.put("sign_type", "md5");
        map.put("sign_nonce", sign_nonce);
        map.put("sign_version", "1.0");
        map.put("timestamp", sign_time);
        map.put("app_id", core.FY_GAME_APPID);
        map.put("channel_id", core.FY_GAME_CHANNELID);
        // Both casts expect String values in the login response: a non-string value throws
        // ClassCastException, and a missing one is put as null.
        map.put("user_id", (String) login_response.getDataValue("user_id"));
        map.put("code", (String) login_response.getDataValue("token"));
        map.put("extend", FYStringUtils.clearNull(extend));

        map.put("device_id", FYStringUtils.clearNull(FYDeviceInfo.getDeviceUUID()));
        map.put("passport_code", passport_code);

        map.put("os", "1");
        map.put("aaid", "");
        map.put("device_type", FYStringUtils.clearNull(FYDeviceInfo.getDeviceModel()));
        map.put("os_version", FYStringUtils.clearNull(FYDeviceInfo.getOSVersion()));
        // Device fields, extend and even the literal sdk_version are routed through clearNull
        // before signing.
        map.put("sdk_version", FYStringUtils.clearNull("3.3.64"));

        map.put("game_version", FYCombineUser.getInstance().getGameVersion());
        map.put("is_debug", isDebug);
        map.put("network_mode", FYNetworkUtils.networkType(FYAPP.getInstance().getApplication()));
        map.put("api_version", "1.1");
        // The signature covers every key put above, so any new parameter must be added before this
        // line; sign itself is added after and is not signed.
        String sign = FYSignUtils.sign(map, core.FY_GAME_APPKEY);
        map.put("sign", sign);
        return map;
    }

    /**
     * 获取用户详情请求的URL
     */
    public String getUserDetailURL() {
        return FYCombineURLManager.getInstance().getBaseURL() + "/account/user/detail";
    }

    /**
     * 解析 返回响应内容
     */
    public FYCombineResponse parseUserDetailResponse(boolean isSuccess, String responseValue) {
        FYCombineResponse response = new FYCombineResponse();
        if (isSuccess == false) {
            //网络失败
            response.setStatus(8001);
            return response;
        }
        // An empty body gives 8001 with no message, while unparseable or empty JSON below also
        // gives 8001 but keeps the raw body as the message.
        if (FYStringUtils.isEmpty(responseValue)) {
            response.setStatus(8001);
            return response;
        }
        final JSONObject data = FYJSONUtils.jsonToJSONObject(responseValue);
        if (data == null || data.length() == 0) {
            //非法数据
            response.setStatus(8001);
            response.setMessage(String.valueOf(responseValue));
            return response;
        }
        int status = data.optInt("status", -1);
        // A missing status defaults to -1 and fails with 10001. The message prefix here is
        // "[combine]" without the colon used in the pay order parser.
        if (status != 0) {
            response.setStatus(10001);
            response.setExtraMessage("[combine]" + data.optString("message", ""));
            response.setMessage("[combine]" + data.optString("message", ""));
            return response;
        } else {
            JSONObject jsonData = data.optJSONObject("data");
            if (jsonData == null || jsonData.length() == 0) {
                //非法数据
                response.setStatus(10001);
                response.setMessage(String.valueOf(responseValue));
                return response;
            } else {
                // uuid, open_id, token and union_id default to "" when absent, while "user" is
                // null when the reply has no user object.
                response.setStatus(0);
                response.setDataValue("uuid", jsonData.optString("uuid", ""));
                response.setDataValue("open_id", jsonData.optString("open_id", ""));
                response.setDataValue("token", jsonData.optString("token", ""));
                response.setDataValue("union_id", jsonData.optString("union_id", ""));
                response.setDataValue("user", jsonData.optJSONObject("user"));
                response.setDataValue("data", jsonData);
                return response;
            }
        }
    }

    /**
     * 处理用户详情返回结果，写入登录响应
     */
    public FYCombineResponse handleUserDetailResult(boolean isSuccess, String responseValue, FYCombineResponse login_response) {
        // A failed parse is returned as is, and neither the login response nor the user singleton
        // is touched.
        FYCombineResponse userResponse = parseUserDetailResponse(isSuccess, responseValue);
        if (userResponse.getStatus() != 0) {
            return userResponse;
        }
        String uuid = String.valueOf(userResponse.getDataValue("uuid"));
        // The parser stored these values with optString, so the casts hold and the values are
        // never null.
        String token = (String) userResponse.getDataValue("token");
        String unionID = (String) userResponse.getDataValue("union_id");
        String openID = (String) userResponse.getDataValue("open_id");
        String platformName = FYCombineConfigManager.getInstance().getCombineExtra("passport_code");
        String paymentcode = FYCombineConfigManager.getInstance().getCombineExtra("payment_code");
        String channelID = FYCoreConfigManager.getInstance().FY_GAME_CHANNELID;
        String identityAge = "";
        String identityBirthday = "";
        String user_id = "";
        // Starting values come from the login response. Concatenating with "" turns a non-string
        // birthday or age into its text, and a missing one into "null", before clearNull sees it.
        if (login_response != null) {
            user_id = FYStringUtils.clearNull((String) login_response.getDataValue("user_id"));
            identityBirthday = FYStringUtils.clearNull("" + login_response.getDataValue("identity_birthday"));
            identityAge = FYStringUtils.clearNull("" + login_response.getDataValue("identity_age"));
        }
        JSONObject userJSON = (JSONObject) userResponse.getDataValue("user");
        if (userJSON != null) {
            String userIdNew = userJSON.optString("user_id", "");
            // The detail user_id replaces the login one only when non-empty; for example, login
            // "100" and detail "" keep "100".
            if (!FYStringUtils.isEmpty(userIdNew)) {
                user_id = userIdNew;
            }
            // The encrypted birthday is AES-CBC decrypted with the game app key. An empty or
            // failed decryption result leaves the login birthday in place.
            String userBirthday = userJSON.optString("birthday_encrypted", "") + "";
            if (!FYStringUtils.isEmpty(userBirthday)) {
                FYLog.d("birthday_encrypted:" + userBirthday);
                userBirthday = FYAESUtil.aesCBCEDecrypt(userBirthday, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
                FYLog.d("temIdentityBirthday:" + userBirthday);
                if (!FYStringUtils.isEmpty(userBirthday)) {
                    identityBirthday = userBirthday;
                }
            }
            // 详情中没有年龄时沿用登录响应中的年龄
            String userAge = userJSON.optString("age", "");
            if (!FYStringUtils.isEmpty(userAge)) {
                identityAge = userAge;
            }
        }
        // These writes change the shared user singleton. extra is reset to "", and userJSON may be
        // null when the reply had no user object.
        FYCombineUser user = FYCombineUser.getInstance();
        user.setUuid(uuid);
        user.setToken(token);
        user.setUserId(user_id);
        user.setExtra("");
        user.setOpenId(openID);
        user.setUnionId(unionID);
        user.setIdentityAge(identityAge);
        user.setIdentityBirthday(identityBirthday);

        user.setUserJSON(userJSON);
        // The passed-in login response is updated in place and returned, so the caller's own
        // reference already sees the merged values.
        login_response.setDataValue("token", token);
        login_response.setDataValue("uuid", uuid);
        // platform and passport_code both hold the passport_code combine extra.
        login_response.setDataValue("platform", platformName);
        login_response.setDataValue("channel_id", channelID);
        login_response.setDataValue("identity_age", identityAge);
        login_response.setDataValue("identity_birthday", identityBirthday);

        login_response.setDataValue("user_id", user_id);
        login_response.setDataValue("union_id", unionID);
        login_response.setDataValue("open_id", openID);
        login_response.setDataValue("payment_code", paymentcode);
        login_response.setDataValue("passport_code", platformName);
        return login_response;
    }
}
