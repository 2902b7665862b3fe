/*
 * Sends the anti-addiction requests to the server and turns each reply into an
 * FYHealthServerResponse. Every request method builds its URL from FYANURLManager's base URL,
 * starts from the shared fields of baseParam, and adds its own fields. It then signs the whole map
 * with signV2 and the app key as the last step, and posts it as JSON with the header map. Each
 * reply handler passes the outcome through getResponse and hands the result to the listener.
 * Identity fields are AES-CBC encrypted with the app key before they go into the map.
 */
package com.brivania.antiaddiction.service;

import com.brivania.antiaddiction.FYAntiAddiction;
import com.brivania.antiaddiction.api.IHttpService;
import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.manager.FYANURLManager;
import com.brivania.antiaddiction.model.FYCheckHealthUserInfo;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.networkservice.FYNetErrorResponse;
import com.brivania.core.service.NetworkRequestService;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpService implements IHttpService {

    /**
     * Public so that callers can tell a transport or parse failure apart from a status code the
     * server itself returned.
     */
    public static final int NET_ERROR = 8001;
    private static final int SUCCESS_CODE = 0;
    private static final int FAILURE_CODE = -1;
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * get one.
     */
    private static HttpService instance;
    /**
     * Kept between calls, but baseParam recomputes it each time before using it.
     */
    private String deviceId = "";

    private HttpService() {
    }

    public static HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService();
        }
        return instance;
    }

    // 获取基本参数
    public Map baseParam() {
        // A device UUID longer than 32 characters is replaced by the result of FYMD5Utils.md5; one
        // of 32 characters or fewer is used as it is.
        deviceId = FYDeviceInfo.getDeviceUUID();
        if (deviceId.length() > 32) {
            deviceId = FYMD5Utils.md5(deviceId);
        }
        // Raw Map: it holds String and Long values here, and callers add Integer values such as
        // ignore_guardian_check.
        Map params = new HashMap();
        // If either id fails to parse as long, the ids are left out and the failure is printed;
        // the other fields in this block are already in place.
        try {
            // The nonce is the first eight characters of a fresh random UUID, so each call signs a
            // different value.
            String sign_nonce = FYStringUtils.getRandomUUID().substring(0, 8);
            // The timestamp comes from FYServerConfigManager's server time rather than from the
            // device clock.
            String timestamps = FYServerConfigManager.getInstance().getServerTime();
            params.put("sign_version", "1.0");// 签名版本
            params.put("sign_type", "md5");
            params.put("api_version", "1.1");// 接口版本
            params.put("sign_nonce", sign_nonce);
            params.put("timestamp", timestamps);
            // Both ids are sent as long values, not as the strings held in the core config.
            long channel_id = Long.parseLong(FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
            long company_id = Long.parseLong(FYCoreConfigManager.getInstance().FY_GAME_COMPANYID);
            params.put("channel_id", channel_id);
            params.put("company_id", company_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These three fields sit outside the try, so they are present even when parsing an id
        // fails.
        params.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        params.put("device_id", deviceId);
        params.put("version", FYAntiAddiction.getInstance().version());
        return params;
    }

    /**
     * 获取服务器配置
     *
     * @param listener 结果回调
     */
    @Override
    public void getServerConfig(final HttpServiceListener listener) {
        String url = FYANURLManager.getInstance().getBaseURL() + "/v1/health/config/get";
        // 初始化获取必要的baseparam 参数
        Map param = baseParam();
        // The sign covers every field already in the map, so a field added after this line would
        // go out unsigned.
        param.put("sign", FYSignUtils.signV2(param, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));
        // The handler runs when the request completes, and the listener gets a response object
        // whether the request succeeded or not.
        networkRequestService.postJson(url, param, headerParamsMap, new NetworkRequestService.NetworkResponseHandler() {
            @Override
            public void onResponse(boolean result, String data, Map headers) {
                FYHealthServerResponse formatResponse = getResponse(result, data, headers);
                listener.result(formatResponse);
            }
        });
    }

    /**
     * 获取健康状态
     */
    @Override
    public void getHealthStatus(String unionId, final HttpServiceListener listener) {
        // passport_code is read from the core config's combine extras on every call rather than
        // cached.
        String passport_code = FYCoreConfigManager.getInstance().getCombineExtra("passport_code");

        String url = FYANURLManager.getInstance().getBaseURL() + "/v1/health/status/get";
        // 初始化获取必要的baseparam 参数
        Map param = baseParam();
        param.put("union_id", unionId);
        // This overload always sends 0 for the guardian check flag; the three-argument overload
        // takes the value from the caller.
        param.put("ignore_guardian_check", 0);
        param.put("passport_code", passport_code);
        param.put("sign", FYSignUtils.signV2(param, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));
        networkRequestService.postJson(url, param, headerParamsMap, new NetworkRequestService.NetworkResponseHandler() {
            @Override
            public void onResponse(boolean result, String data, Map headers) {
                FYHealthServerResponse formatResponse = getResponse(result, data, headers);
                listener.result(formatResponse);
            }
        });
    }

    /**
     * 获取健康状态
     */
    @Override
    public void getHealthStatus(String unionId, int ignoreGuardianCheck, final HttpServiceListener listener) {
        String passport_code = FYCoreConfigManager.getInstance().getCombineExtra("passport_code");

        String url = FYANURLManager.getInstance().getBaseURL() + "/v1/health/status/get";
        Map param = baseParam();
        param.put("union_id", unionId);
        // The caller's flag is put in before signing, so the sign covers it.
        param.put("ignore_guardian_check", ignoreGuardianCheck);
        param.put("passport_code", passport_code);
        param.put("sign", FYSignUtils.signV2(param, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));
        networkRequestService.postJson(url, param, headerParamsMap, new NetworkRequestService.NetworkResponseHandler() {
            @Override
            public void onResponse(boolean result, String data, Map headers) {
                FYHealthServerResponse formatResponse = getResponse(result, data, headers);
                listener.result(formatResponse);
            }
        });
    }

    /**
     * 检查玩家信息是否合法有效
     */
    @Override
    public void checkCertificationPlayer(FYCheckHealthUserInfo userInfo, final HttpServiceListener listener) {
        // passport_code
        String passport_code = FYCoreConfigManager.getInstance().getCombineExtra("passport_code");
        // 加密过程
        String name_encrypted = FYAESUtil.aesCBCEncrypt(userInfo.getIdentityName(), FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        // The name and the identity number are each AES-CBC encrypted with the app key as key
        // material, so neither goes into the map in plain form.
        String identity_num_encrypted = FYAESUtil.aesCBCEncrypt(userInfo.getIdentityNo(), FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        String url = FYANURLManager.getInstance().getBaseURL() + "/v1/certification/player/check";
        // 初始化获取必要的baseparam 参数
        Map param = baseParam();
        param.put("passport_code", passport_code);
        param.put("open_id", userInfo.getOpenId());
        param.put("union_id", userInfo.getUnionId());
        param.put("name_encrypted", name_encrypted);
        param.put("identity_num_encrypted", identity_num_encrypted);
        param.put("sign", FYSignUtils.signV2(param, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));
        networkRequestService.postJson(url, param, headerParamsMap, new NetworkRequestService.NetworkResponseHandler() {
            @Override
            public void onResponse(boolean result, String data, Map headers) {
                FYHealthServerResponse formatResponse = getResponse(result, data, headers);
                listener.result(formatResponse);
            }
        });

    }

    /**
     * 判断监护人信息是否合法有效
     */
    @Override
    public void checkGuardianPlayer(FYCheckHealthUserInfo userInfo, final HttpServiceListener listener) {
        // passport_code
        String passport_code = FYCoreConfigManager.getInstance().getCombineExtra("passport_code");
        // 加密过程
        String name_encrypted = FYAESUtil.aesCBCEncrypt(userInfo.getIdentityName(), FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        String identity_num_encrypted = FYAESUtil.aesCBCEncrypt(userInfo.getIdentityNo(), FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        // Sends the same fields as the player check but to a different endpoint; only the URL
        // differs.
        String url = FYANURLManager.getInstance().getBaseURL() + "/v1/certification/guardian/check";
        // 初始化获取必要的baseparam 参数
        Map param = baseParam();
        param.put("passport_code", passport_code);
        param.put("open_id", userInfo.getOpenId());
        param.put("union_id", userInfo.getUnionId());
        param.put("name_encrypted", name_encrypted);
        param.put("identity_num_encrypted", identity_num_encrypted);
        param.put("sign", FYSignUtils.signV2(param, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));
        networkRequestService.postJson(url, param, headerParamsMap, new NetworkRequestService.NetworkResponseHandler() {
            @Override
            public void onResponse(boolean result, String data, Map headers) {
                FYHealthServerResponse formatResponse = getResponse(result, data, headers);
                listener.result(formatResponse);
            }
        });


    }

    /**
     * 提交用户的监护人信息
     */
    @Override
    public void submitGuardianPlayer(String unionId, String playerToken, String guardianToken, final HttpServiceListener listener) {
        String passport_code = FYCoreConfigManager.getInstance().getCombineExtra("passport_code");
        String url = FYANURLManager.getInstance().getBaseURL() + "/v1/certification/guardian/submit";
        // 初始化获取必要的baseparam 参数
        Map param = baseParam();
        param.put("passport_code", passport_code);
        // Both tokens are put in as given, with no check for null or empty values.
        param.put("player_token", playerToken);
        param.put("guardian_token", guardianToken);
        param.put("union_id", unionId);
        param.put("sign", FYSignUtils.signV2(param, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));
        networkRequestService.postJson(url, param, headerParamsMap, new NetworkRequestService.NetworkResponseHandler() {
            @Override
            public void onResponse(boolean result, String data, Map headers) {
                FYHealthServerResponse formatResponse = getResponse(result, data, headers);
                listener.result(formatResponse);
            }
        });

    }

    /**
     * 进行在线检查
     */
    @Override
    public void pingLogout(String unionId, final HttpServiceListener listener) {
        String passport_code = FYCoreConfigManager.getInstance().getCombineExtra("passport_code");
        // Read as the raw config String. The put below replaces the long company_id that baseParam
        // added, so this request signs and sends it as a string.
        String company_id = FYCoreConfigManager.getInstance().FY_GAME_COMPANYID;
        String url = FYANURLManager.getInstance().getBaseURL() + "/v1/health/ping";
        // 初始化获取必要的baseparam 参数
        Map param = baseParam();
        param.put("passport_code", passport_code);
        param.put("company_id", company_id);
        param.put("union_id", unionId);
        param.put("sign", FYSignUtils.signV2(param, FYCoreConfigManager.getInstance().FY_GAME_APPKEY));
        networkRequestService.postJson(url, param, headerParamsMap, new NetworkRequestService.NetworkResponseHandler() {
            @Override
            public void onResponse(boolean result, String data, Map headers) {
                FYHealthServerResponse formatResponse = getResponse(result, data, headers);
                listener.result(formatResponse);
            }
        });
    }

    /**
     * Declared after the methods but initialized with the instance, so both fields exist before
     * any request runs. Nothing in this class adds to the header map.
     */
    private NetworkRequestService networkRequestService = new NetworkRequestService();
    HashMap<String, String> headerParamsMap = new HashMap<String, String>();

    /**
     * 解析服务器返回数据
     */
    public FYHealthServerResponse getResponse(boolean result, String data, Map<String, Object> headers) {
        // Creates a new response object on each call. Example: a body of
        // {"status":0,"message":"ok","data":{"a":1}} gives status 0, message ok and a "data" value
        // of {"a":1}. A body of {"status":5,"message":"bad"} gives status 5, message bad and the
        // raw body as the extra message.
        FYHealthServerResponse formatResponse = new FYHealthServerResponse();

        // Built from the headers up front, but its data value is used only when the request failed
        // or returned an empty body.
        FYNetErrorResponse errResp = new FYNetErrorResponse(headers, false);
        if (result && !FYStringUtils.isEmpty(data)) {
            JSONObject root = FYJSONUtils.jsonToJSONObject(data);
            // A null or empty parse result is reported as NET_ERROR, with the raw body as both the
            // message and the extra message.
            if (root == null || root.length() == 0) {
                setResponseWithErrorMessage(formatResponse, NET_ERROR, data);
                return formatResponse;
            }

            // A missing status reads as FAILURE_CODE, -1, so a body without a status takes the
            // error path.
            int retStatus = root.optInt("status", FAILURE_CODE);
            if (retStatus != SUCCESS_CODE) {
                setResponseWithErrorMessage(formatResponse, retStatus, root.optString("message", ""), data);
                return formatResponse;
            }
            JSONObject dataJson = root.optJSONObject("data");
            // A missing or empty data object also takes the error path but keeps status 0, with
            // the message from the body and the raw body as the extra message.
            if (null == dataJson || dataJson.length() == 0) {
                setResponseWithErrorMessage(formatResponse, retStatus, root.optString("message", ""), data);
                return formatResponse;
            }
            formatResponse.setStatus(SUCCESS_CODE);
            formatResponse.setMessage(root.optString("message", ""));
            // The data object is stored, serialized again as a string, under the "data" key.
            formatResponse.setDataValue("data", dataJson.toString());
            return formatResponse;
        } else {
            // On a transport failure or an empty body, the status is NET_ERROR and the message is
            // the data value of the error response.
            setResponseWithErrorMessage(formatResponse, NET_ERROR, errResp.getDataValue());
            return formatResponse;
        }
    }

    /**
     * The three-argument form copies one text into both the message and the extra message.
     */
    private void setResponseWithErrorMessage(FYHealthServerResponse formatResponse, int errorCode, String message) {
        formatResponse.setStatus(errorCode);
        formatResponse.setMessage(message);
        formatResponse.setExtraMessage(message);
    }

    /**
     * The four-argument form keeps the server's message and the raw body apart.
     */
    private void setResponseWithErrorMessage(FYHealthServerResponse formatResponse, int errorCode, String message, String extraMessage) {
        formatResponse.setStatus(errorCode);
        formatResponse.setMessage(message);
        formatResponse.setExtraMessage(extraMessage);
    }
}
