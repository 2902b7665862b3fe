/*
 * Sends the platform's account, binding, verification, certification and content requests to the
 * server and turns each reply into a ServiceResponse for a HttpServiceListener. Every request
 * method follows the same path. baseParam builds a fresh map of device, app and signing fields,
 * and the method adds its own fields, encrypting phone numbers, names and identity numbers with
 * the app key first. The method then signs the map with that key, builds a log copy without secret
 * keys, and sends the map through the one shared FYVolley. When the reply arrives, the callback
 * records a timing model through csReport, writes a network log event, and only then hands
 * getResponse's result to the listener. The shared FYVolley carries the HTTP method as state, so
 * each request sets GET or POST on it just before calling request.
 */
package com.brivania.platform.service;

import com.android.volley.Request;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.networkservice.FYNetErrorResponse;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYNetworkUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYURLUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.api.IHttpService;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.FYPShanYanManager;
import com.brivania.platform.manager.FYPURLManager;
import com.brivania.platform.model.FYPPointCSModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.widget.LoadingDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All requests go out through the single instance, which holds one FYVolley and the device id from
 * the latest baseParam call.
 */
public class HttpService implements IHttpService {

    /**
     * Single shared instance, created lazily by getInstance, so every caller shares the same
     * FYVolley and the HTTP method it was last set to.
     */
    private static HttpService instance;

    /**
     * Overwritten at the start of each baseParam call and read only there, so no value carries
     * over from one request to the next.
     */
    private String deviceId = "";
    /**
     * One client serves every request, and its HTTP method is mutable state. Each request method
     * calls setHttpMethod just before request. A new method that skipped this step would go out
     * with whatever method the previous call left behind.
     */
    private FYVolley volley;


    /**
     * Starts the client on POST. This default would only matter for a request sent without first
     * setting its method, and every method here sets it.
     */
    private HttpService() {
        volley = new FYVolley(Request.Method.POST);
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static HttpService getInstance() {
        if (null == instance) {
            instance = new HttpService();
        }
        return instance;
    }


    /**
     * Builds a new map of the fields every request carries: app and channel ids, device and
     * network details, SDK version, and the signing fields (timestamp, random nonce, sign type and
     * version). Each call returns a separate HashMap, so callers add their own fields and the sign
     * without touching other requests. Timestamp and nonce are taken anew, so two requests built
     * one after the other get different signatures even with equal fields.
     */
    public Map baseParam() {
        // The device UUID is read again on each call. Values longer than 32 characters are
        // replaced by FYMD5Utils.md5 of themselves. For example, a 36-character id is hashed,
        // while an id of 32 characters or fewer is sent unchanged.
        deviceId = FYDeviceInfo.getDeviceUUID();
        if (deviceId.length() > 32) {
            deviceId = FYMD5Utils.md5(deviceId);
        }

        // The union id of the stored login model is the default. fastLogin, resetGameUserLogin and
        // revokeGameDeregiStration overwrite it with their own argument before signing.
        String unionId = FYModelManager.getInstance().getLoginModel().getUnion_id();

        // The timestamp comes from FYServerConfigManager.getServerTime, not from
        // System.currentTimeMillis like the timing fields in the callbacks.
        String timeStamp = FYServerConfigManager.getInstance().getServerTime();
        // The nonce is the first 8 characters of a random UUID string. This needs getRandomUUID to
        // return at least 8 characters, otherwise substring throws
        // StringIndexOutOfBoundsException.
        String signNonce = FYStringUtils.getRandomUUID().substring(0, 8);

        Map baseMap = new HashMap();

        baseMap.put("app_id", InitConfig.getInstance().getmAppId());
        baseMap.put("channel_id", InitConfig.getInstance().getmChannelId());

        baseMap.put("device_id", deviceId);
        baseMap.put("os", "1");
        baseMap.put("idfa", "");
        baseMap.put("aaid", "");
        // Network type is read from the application held by FYAPP when the map is built, so it
        // reflects the connection at send time, not at reply time.
        baseMap.put("network_mode", FYNetworkUtils.networkType(FYAPP.getInstance().getApplication()));
        baseMap.put("device_type", FYStringUtils.clearNull(FYDeviceInfo.getDeviceModel()));
        baseMap.put("os_version", FYStringUtils.clearNull(FYDeviceInfo.getOSVersion()));
        baseMap.put("sdk_version", FYPlatform.getInstance().version());

        // The signing fields travel in the map itself, so FYSignUtils.sign sees them and the sign
        // covers the timestamp and nonce as well as the request's own fields.
        baseMap.put("timestamp", timeStamp);
        baseMap.put("sign_type", "md5");
        baseMap.put("sign_nonce", signNonce);
        baseMap.put("sign_version", "1.0");
        baseMap.put("source", "obdavex");
        baseMap.put("union_id", unionId);
        baseMap.put("company_id", "");
        baseMap.put("api_version", "1.3");
        return baseMap;
    }

    /**
     * The request's parameters as the network log shows them: without the password or session
     * tokens and the sign, which the log must not carry.
     */
    private static String logParams(Map map) {
        // Copies the map first, so removing keys for the log leaves the map that is sent
        // untouched; the request still carries every field, sign included.
        Map logged = new HashMap(map);
        // removeAll skips keys that a request does not have. For example, getTextContent's map
        // holds none of the token keys, so only its sign is dropped.
        logged.keySet().removeAll(Arrays.asList("token", "access_token", "mac_key", "sign"));
        // The remaining fields are joined into URL parameter form and become the params extra of
        // the network log event.
        return FYURLUtils.mapToURLParam(logged);
    }

    // 获取服务器配置
    @Override
    public void getServerConfig(HttpServiceListener listener) {
        // The endpoint path is both the URL suffix and the tag recorded in the timing model, so
        // timing reports are grouped by this exact string.
        String requestTag = "/config/get";

        // Start time is taken before the parameters are built and signed, so the reported duration
        // covers that work as well as the network round trip.
        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;
        // Only the shared base fields are sent; this request adds nothing of its own before
        // signing.
        Map map = baseParam();

        // The sign is computed over the map before sign is put into it, so it does not cover
        // itself. Any field added after this line would go out unsigned.
        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);
        // GET is set on the shared client right before request. The method extra in the log below
        // is hard-coded to GET and must change together with this line.
        volley.setHttpMethod(Request.Method.GET);

        // The logged parameter string leaves out the sign, as it does any password or session
        // token (logParams).
        String loggedParams = logParams(map);
        // The caller learns the outcome only through listener, which is called at the end of this
        // callback; the method itself returns nothing.
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                // End time is taken first in the callback, before any reporting work, so the
                // reports' own cost is not counted in the duration.
                long endTime = System.currentTimeMillis();

                // The timing model gathers tag, both times, whether the connection succeeded, and
                // the error map. csReport then hands it to FYPPointReport.
                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                // Duration is endTime minus startTime; for example, a start of 1000 and an end of
                // 1350 give "350". The params extra is the string logParams built before sending,
                // and the raw reply is attached as response.
                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                // The listener is called last, after both reports, with the parsed response from
                // getResponse.
                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void onShanYanLogin(String token, HttpServiceListener listener) {
        String requestTag = "/oneClick/login";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        // The carrier is read from FYPShanYanManager at call time and sent as mobile_carrier
        // beside the token.
        String operator = FYPShanYanManager.getInstance().getTelecoSignalType();

        Map map = baseParam();
        // The token argument goes under access_token, one of the keys logParams drops from the
        // log.
        map.put("access_token", token);
        map.put("mobile_carrier", operator);

        // Signing after both fields are in makes the sign cover the access token and the carrier.
        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        // POST is set after the log string is built. The order of these two steps does not matter,
        // because logParams works on a copy and setHttpMethod does not read the map.
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                // The log's method extra says POST here to match the setHttpMethod call above. The
                // other fields are built as in getServerConfig.
                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }


    @Override
    public void qqLogin(String accessToken, HttpServiceListener listener) {
        String requestTag = "/qq/login";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // The QQ access token is sent as access_token; it is signed with the rest of the map and
        // kept out of the log by logParams.
        map.put("access_token", accessToken);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        // POST must be set again because the shared client may still be on GET. getServerConfig,
        // getRealNameContent, userCenterDetail, getContent and getTextContent each leave it on
        // GET.
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                // getResponse decides the status: 8001 for transport or body problems, the
                // server's own status otherwise. The listener therefore sees the same kinds of
                // outcome from every endpoint here.
                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void wechatLogin(String authorizationCode, HttpServiceListener listener) {
        String requestTag = "/wechat/login";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // The authorization code is sent under authorization_code, and the sign computed on the
        // next step covers it.
        map.put("authorization_code", authorizationCode);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void vcodeSend(String mobile, String type, HttpServiceListener listener) {
        String requestTag = "/vcode/send";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // The phone number is AES-CBC encrypted with the app key, the same key later used for the
        // sign. Only the encrypted form goes into the map, so the plain number is neither sent nor
        // logged.
        String mobileEncrypt = FYAESUtil.aesCBCEncrypt(mobile, InitConfig.getInstance().getmAppKey());
        map.put("mobile_encrypted", mobileEncrypt);
        map.put("type", type);

        // The sign is computed after encryption, so it covers mobile_encrypted exactly as sent,
        // not the plain number.
        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void vcodeVerify(String mobile, String type, String vcode, HttpServiceListener listener) {
        String requestTag = "/vcode/verify";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // The number is encrypted again from its plain form, in the same way as in vcodeSend.
        String mobileEncrypt = FYAESUtil.aesCBCEncrypt(mobile, InitConfig.getInstance().getmAppKey());
        map.put("mobile_encrypted", mobileEncrypt);
        map.put("type", type);
        // The code the user typed is sent as given under vcode, next to the encrypted number and
        // type. Because vcode is not in logParams' key list, it appears in the logged params.
        map.put("vcode", vcode);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void mobileLogin(String mobile, String verifyToken, HttpServiceListener listener) {
        String requestTag = "/mobile/login";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        String mobileEncrypt = FYAESUtil.aesCBCEncrypt(mobile, InitConfig.getInstance().getmAppKey());
        map.put("mobile_encrypted", mobileEncrypt);
        // verify_token is passed through as given and signed together with the encrypted number.
        map.put("verify_token", verifyToken);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void mobileBind(String mobile, String token, String verifyToken, HttpServiceListener listener) {
        String requestTag = "/mobile/bind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        String mobileEncrypt = FYAESUtil.aesCBCEncrypt(mobile, InitConfig.getInstance().getmAppKey());
        map.put("mobile_encrypted", mobileEncrypt);
        map.put("verify_token", verifyToken);
        // The session token is added last but still before signing, so the sign covers it and
        // logParams removes it from the log.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void mobileReBind(String mobile, String token, String rebind_verify_token, String unbind_verify_token, HttpServiceListener listener) {
        String requestTag = "/mobile/rebind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        String mobileEncrypt = FYAESUtil.aesCBCEncrypt(mobile, InitConfig.getInstance().getmAppKey());
        map.put("mobile_encrypted", mobileEncrypt);
        // Both verify tokens are sent under their own keys next to the session token, and all
        // three are covered by the sign.
        map.put("rebind_verify_token", rebind_verify_token);
        map.put("unbind_verify_token", unbind_verify_token);
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void fastLogin(String username, String password, String unionId, HttpServiceListener listener) {
        String requestTag = "/fast/login";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("username", username);
        // The password is put under the key token, and logParams drops that key from the log. Any
        // code reading token from this map gets the password, not a session token.
        map.put("token", password);
        // The union_id argument replaces the one baseParam took from the login model, and it is
        // the value that gets signed.
        map.put("union_id", unionId);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);
        // The dialog is shown only for this endpoint, on the activity in front when it is called.
        LoadingDialog loadingDialog = new LoadingDialog(FYAPP.getInstance().getTopActivity());
        // The dialog stays up until this request's callback runs, whether the call succeeds or
        // fails.
        loadingDialog.show();
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {
                // The dialog is dismissed first in the callback, before reporting and parsing, so
                // it is gone by the time the listener sees the result.
                loadingDialog.dismiss();
                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void setCertification(String name, String identity, String token, HttpServiceListener listener) {
        String requestTag = "/certification/player";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();

        // Name and identity number are each encrypted with the app key. Only name_encrypted and
        // identity_no_encrypted reach the map, the sign and the log.
        String nameEn = FYAESUtil.aesCBCEncrypt(name, InitConfig.getInstance().getmAppKey());
        String identityEn = FYAESUtil.aesCBCEncrypt(identity, InitConfig.getInstance().getmAppKey());


        map.put("name_encrypted", nameEn);
        map.put("identity_no_encrypted", identityEn);
        // The session token comes from the caller and is dropped from the log by logParams.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {


                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    // 获取实名认证配置参数
    @Override
    public void getRealNameContent(HttpServiceListener listener) {
        String requestTag = "/recommendPosition/getContent";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        // The session token comes from the stored login model, not from an argument. Apart from
        // that, this request matches getContent called with position certification.
        String token = FYModelManager.getInstance().getLoginModel().getToken();

        Map map = baseParam();

        map.put("token", token);
        map.put("position", "certification");

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        // GET is set before the log string is built. The two steps only read the map, so their
        // order has no effect.
        volley.setHttpMethod(Request.Method.GET);

        String loggedParams = logParams(map);
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                // The method extra says GET to match setHttpMethod above. If either line changes,
                // the other must change with it.
                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    // 个人中心信息
    @Override
    public void userCenterDetail(String token, HttpServiceListener listener) {
        String requestTag = "/user/detail";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();

        // The token is the only field added to the base map. The request goes out as a GET, like
        // getServerConfig and the content requests.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        volley.setHttpMethod(Request.Method.GET);

        String loggedParams = logParams(map);
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    // 检测手机是否绑定
    @Override
    public void moblieCheckBind(String mobile, String token, HttpServiceListener listener) {
        String requestTag = "/mobile/checkBind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // The number is encrypted as in vcodeSend. Together with the session token, it tells the
        // server which caller asks about which encrypted number.
        String enMobile = FYAESUtil.aesCBCEncrypt(mobile, InitConfig.getInstance().getmAppKey());
        map.put("mobile_encrypted", enMobile);
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        volley.setHttpMethod(Request.Method.POST);

        String loggedParams = logParams(map);
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }


    @Override
    public void wechatBind(String authorizationCode, String token, HttpServiceListener listener) {
        String requestTag = "/wechat/bind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("authorization_code", authorizationCode);
        // The authorization code and the session token are both in the map before signing, so the
        // sign covers both.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void wechatCheckBind(String authorizationCode, String token, HttpServiceListener listener) {
        String requestTag = "/wechat/checkBind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // Same fields as wechatBind, sent to the checkBind path; if the fields of one change, the
        // two should be kept alike.
        map.put("authorization_code", authorizationCode);
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void qqBind(String accessToken, String token, HttpServiceListener listener) {
        String requestTag = "/qq/bind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // access_token carries the QQ token and token the session; logParams drops both keys from
        // the log.
        map.put("access_token", accessToken);
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void qqCheckBind(String accessToken, String token, HttpServiceListener listener) {
        String requestTag = "/qq/checkBind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // Same map as qqBind, sent to the checkBind path instead of bind.
        map.put("access_token", accessToken);
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void wechatUnbind(String token, HttpServiceListener listener) {
        String requestTag = "/wechat/unbind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // Only the session token is added; the request does not name the account to unbind.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void qqUnbind(String token, HttpServiceListener listener) {
        String requestTag = "/qq/unbind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // Built like wechatUnbind except for the path; the map carries only the base fields, the
        // token and the sign.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void resetGameUserLogin(String unionId, String token, HttpServiceListener listener) {
        String requestTag = "/user/resetGameUserLogin";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("token", token);
        // The union_id argument overwrites the one from the login model before signing, so the
        // request may name a different account than the stored one.
        map.put("union_id", unionId);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void getContent(String position, String token, HttpServiceListener listener) {
        String requestTag = "/recommendPosition/getContent";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("token", token);
        // position selects the content, and the token comes from the caller. This is the same path
        // that getRealNameContent and getTextContent use.
        map.put("position", position);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        // GET again: this is one of the requests that leave the shared client on GET for whichever
        // call comes next.
        volley.setHttpMethod(Request.Method.GET);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void revokeGameDeregiStration(String unionId, String token, HttpServiceListener listener) {
        String requestTag = "/user/revokeGameDeregistration";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("token", token);
        // union_id is overwritten from the argument, as in resetGameUserLogin, and then signed.
        map.put("union_id", unionId);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void userFreeze(String token, String status, HttpServiceListener listener) {
        String requestTag = "/user/freeze";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("token", token);
        // status is sent as a string exactly as given; this method makes no check on its value.
        map.put("status", status);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();

                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void taptapLogin(String accessToken, String macKey, HttpServiceListener listener) {
        String requestTag = "/taptap/login";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("access_token", accessToken);
        // The access token and mac_key both go into the sign. logParams drops both from the log.
        map.put("mac_key", macKey);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void taptapCheckBind(String accessToken, String macKey, String token, HttpServiceListener listener) {
        String requestTag = "/taptap/checkBind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("access_token", accessToken);
        // Same three fields as taptapBind, sent to the checkBind path; all three are covered by
        // the sign.
        map.put("mac_key", macKey);
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void taptapBind(String accessToken, String macKey, String token, HttpServiceListener listener) {
        String requestTag = "/taptap/bind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("access_token", accessToken);
        // The TapTap credentials and the session token are added before signing, as in
        // taptapCheckBind.
        map.put("mac_key", macKey);
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void taptapUnBind(String token, HttpServiceListener listener) {
        String requestTag = "/taptap/unbind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // Only the session token is added, as in the WeChat and QQ unbind requests.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void douyinUnbind(String token, HttpServiceListener listener) {
        String requestTag = "/douyin/unbind";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // Same shape as the other unbind requests: the base fields, the token and the sign, sent
        // by POST.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void logout(String token, HttpServiceListener listener) {
        String requestTag = "/user/logout";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // The session token is sent as given. Nothing in this method clears the stored login
        // model, whatever the server answers.
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void certificationGuardian(String name, String identity, String token, HttpServiceListener listener) {
        String requestTag = "/certification/guardian";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        // Here encryption happens before baseParam, unlike in setCertification. The order has no
        // effect, because neither step uses the other's result.
        String nameEn = FYAESUtil.aesCBCEncrypt(name, InitConfig.getInstance().getmAppKey());
        String identityEn = FYAESUtil.aesCBCEncrypt(identity, InitConfig.getInstance().getmAppKey());

        Map map = baseParam();
        map.put("name_encrypted", nameEn);
        map.put("identity_no_encrypted", identityEn);
        map.put("token", token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void certificationSubmit(String token, String player_token, String guardian_token, HttpServiceListener listener) {
        String requestTag = "/certification/submit";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        map.put("token", token);
        // player_token and guardian_token are passed through as given and signed along with the
        // session token.
        map.put("player_token", player_token);
        map.put("guardian_token", guardian_token);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);

        String loggedParams = logParams(map);
        volley.setHttpMethod(Request.Method.POST);

        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    @Override
    public void getTextContent(String position, HttpServiceListener listener) {
        String requestTag = "/recommendPosition/getContent";

        long startTime = System.currentTimeMillis();
        String url = FYPURLManager.getInstance().getBaseURL() + requestTag;

        Map map = baseParam();
        // No session token is added; the map holds only the base fields, position and the sign.
        map.put("position", position);

        String sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
        map.put("sign", sign);
        volley.setHttpMethod(Request.Method.GET);
        String loggedParams = logParams(map);
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String jsonString, Map errorMap) {

                long endTime = System.currentTimeMillis();

                FYPPointCSModel cs = new FYPPointCSModel();
                cs.setTag(requestTag);
                cs.setStartTime(startTime);
                cs.setEndTime(endTime);
                cs.setConnect(isSuccess);
                cs.setMap(errorMap);

                csReport(cs);


                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .addExtra("params", loggedParams)
                        .addExtra("method", "GET")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(errorMap)
                        .addJsonExtra("response", jsonString)
                        .netWorkReport();


                // The listener receives the parsed result on the same terms as every other request
                // here.
                ServiceResponse serviceResponse = getResponse(isSuccess, jsonString, errorMap);
                listener.result(serviceResponse);
            }
        });
    }

    /**
     * Turns a transport outcome and reply body into a ServiceResponse by checking, in order:
     * transport failure, empty body, a body that is not a non-empty JSON object, a non-zero
     * status, status 0 without data, and finally status 0 with data. Each check returns as soon as
     * it matches, so every later check can assume the earlier ones passed.
     */
    public ServiceResponse getResponse(boolean isSuccess, String jsonString, Map errorMap) {

        ServiceResponse serviceResponse = new ServiceResponse();

        // Built up front from errorMap, but used only by the two transport branches below, whose
        // message is its data value.
        FYNetErrorResponse netErrResp = new FYNetErrorResponse(errorMap, false);
        // A failed call gets status 8001, and the body is not examined.
        if (!isSuccess) {
            serviceResponse.setStatus(8001);
            serviceResponse.setMessage(netErrResp.getDataValue());
            return serviceResponse;
        }

        // A successful call with an empty body is treated like a failed one, with the same status
        // and the same message source.
        if (FYStringUtils.isEmpty(jsonString)) {
            serviceResponse.setStatus(8001);
            serviceResponse.setMessage(netErrResp.getDataValue());
            return serviceResponse;
        }


        JSONObject resultObject = FYJSONUtils.jsonToJSONObject(jsonString);
        // A body that does not yield a JSON object with at least one key also gets 8001. The raw
        // body is used as both message and extra message; for example, a body of {} gives message
        // "{}".
        if (null == resultObject || resultObject.length() == 0) {
            serviceResponse.setStatus(8001);
            serviceResponse.setMessage(String.valueOf(jsonString));
            serviceResponse.setExtraMessage(String.valueOf(jsonString));
            return serviceResponse;
        }

        // A missing or non-numeric status reads as -1 and so takes the error path. org.json
        // coerces numeric strings, so "status":"0" counts as 0.
        int status = resultObject.optInt("status", -1);
        if (status != 0) {
            // 3110617 ends with the same status the final else would set; both keep the server's
            // code.
            if (status == 3110617) {
                serviceResponse.setStatus(3110617);
            } else if (status == 3101611) {
                // For 3101611, the data object, if present, is kept as a string under the key
                // data, so the listener can read it together with the error status. Other error
                // codes drop data.
                JSONObject dataJson = resultObject.optJSONObject("data");
                if (null != dataJson) {
                    serviceResponse.setDataValue("data", dataJson.toString());
                }
                serviceResponse.setStatus(status);
            } else {
                serviceResponse.setStatus(status);
            }
            // Every non-zero status keeps the whole body as extra message and the server's
            // message, or an empty string, as message. For example, {"status":5,"message":"x"}
            // gives status 5 and message x, with no data.
            serviceResponse.setExtraMessage(jsonString);
            serviceResponse.setMessage(resultObject.optString("message", ""));
            return serviceResponse;
        }

        JSONObject dataJsonObject = resultObject.optJSONObject("data");
        // Status 0 with no data object, or an empty one, still reports status 0 but carries
        // message and body instead of data. For example, {"status":0,"data":{}} gives status 0 and
        // message "".
        if (null == dataJsonObject || dataJsonObject.length() == 0) {
            serviceResponse.setStatus(status);
            serviceResponse.setMessage(resultObject.optString("message", ""));
            serviceResponse.setExtraMessage(String.valueOf(jsonString));
            return serviceResponse;
        }
        // Only this path sets data on success. For example, {"status":0,"data":{"a":1}} yields
        // status 0 and data {"a":1}, and no message is set.
        serviceResponse.setStatus(0);
        serviceResponse.setDataValue("data", dataJsonObject.toString());
        return serviceResponse;

    }

    /**
     * Passes one timing model per reply to FYPPointReport. Every request callback calls this
     * before logging and before notifying its listener.
     */
    private void csReport(FYPPointCSModel csModel) {
        FYPPointReport.getInstance().httpSerViceTrack(csModel);
    }
}
