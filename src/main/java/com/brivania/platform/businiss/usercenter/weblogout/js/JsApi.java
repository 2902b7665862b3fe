/*
 * Answers calls from the deregistration page's script, each a JSON request whose "action" picks
 * the work. getParams returns device, app, login and deregistration settings as JSON. getEncrypt
 * and getSign return an AES-CBC cipher text or a signature made with the app key. The remaining
 * actions only forward to the JsApiListener given to the constructor, and only the first three
 * actions complete the handler; a request that fails to parse, an unknown action and the forwarded
 * actions return without a reply.
 */
package com.brivania.platform.businiss.usercenter.weblogout.js;

import android.webkit.JavascriptInterface;

import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYAESUtil;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYNetworkUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.webview.CompletionHandler;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.manager.FYPURLManager;
import com.brivania.platform.model.InitModel;
import com.brivania.platform.model.LoginModel;
import com.brivania.platform.service.LogService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js回调类
 */
public class JsApi {

    /**
     * Set once in the constructor; the fragment passes its listener field, so page actions reach
     * that fragment.
     */
    private JsApiListener listener;
    public JsApi(JsApiListener lis) {
        listener = lis;
    }

    @JavascriptInterface
    public void asynHandler(Object params, CompletionHandler<String> handler) {
        // The params object is turned into a string and parsed; a null result ends the call with
        // no reply.
        JSONObject request = FYJSONUtils.jsonToJSONObject(String.valueOf(params));
        if (request == null) {
            return;
        }

        // Action names are matched exactly and case-sensitively; optString gives an empty string
        // when "action" is missing, which matches no branch.
        String action = request.optString("action");
        if ("getParams".equals(action)) {
            // 获取参数
            String deviceUUID = FYDeviceInfo.getDeviceUUID();
            String device_id;
            // Device UUIDs longer than 32 characters are replaced by their MD5 hash; one of 32
            // characters or fewer is sent unchanged.
            if (deviceUUID.length() > 32) {
                device_id = FYMD5Utils.md5(deviceUUID);
            } else {
                device_id = deviceUUID;
            }
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("app_id", InitConfig.getInstance().getmAppId());
            paramMap.put("channel_id", InitConfig.getInstance().getmChannelId());
            paramMap.put("device_id", device_id);
            paramMap.put("os", "1"); //系统 1: Android
            paramMap.put("mac", FYStringUtils.clearNull(FYDeviceInfo.getMacAddress()));
            paramMap.put("idfa", "");
            paramMap.put("aaid", "");
            paramMap.put("imei", FYStringUtils.clearNull(FYDeviceInfo.getIMEI()));
            paramMap.put("network_mode", FYNetworkUtils.networkType(FYAPP.getInstance().getApplication()));
            paramMap.put("device_type", FYStringUtils.clearNull(FYDeviceInfo.getDeviceModel()));
            paramMap.put("os_version", FYStringUtils.clearNull(FYDeviceInfo.getOSVersion()));
            paramMap.put("sdk_version", FYPlatform.getInstance().version());
            paramMap.put("sign_type", "md5");
            paramMap.put("sign_version", "1.0");
            paramMap.put("source", "obdavex");

            // Union id and token come from the current login model, and the deregistration
            // settings from the init model.
            LoginModel loginModel = FYModelManager.getInstance().getLoginModel();
            InitModel initModel = FYModelManager.getInstance().getOnInitModel();
            String uid = loginModel.getUnion_id();
            String token = loginModel.getToken();
            paramMap.put("union_id", uid);
            paramMap.put("company_id", InitConfig.getInstance().getCompanyId());
            paramMap.put("token", token);
            String h5Url = initModel.getDeregistration_url_h5();//H5协议
            String deregistration_protocol = initModel.getGame_deregistration_protocol();//原生协议
            String baseUrl = FYPURLManager.getInstance().getBaseWeblogoutURL();
            String defaultUrl = baseUrl + "/clause-cancel";//默认值
            // With no H5 link in the init model, the page gets the base weblogout URL plus
            // "/clause-cancel", so a base of X becomes X/clause-cancel.
            if (FYStringUtils.isEmpty(h5Url)){
                h5Url = defaultUrl;
            }
            paramMap.put("theme_color", InitConfig.getInstance().getThemeColor());
            // 注销H5链接
            paramMap.put("deregistration_url", h5Url);
            // 注销原生协议
            paramMap.put("game_deregistration_protocol", deregistration_protocol);

            paramMap.put("api_version", "1.2");

            JSONObject paramJson = new JSONObject(paramMap);

            String json = FYJSONUtils.jsonObjectToJSON(paramJson);

            // The reply is sent before the parameters are logged as event 40011.
            handler.complete(json);

            LogService.init().eventId("40011").desc("账号注销业务-参数").addExtra("message", json).report();

        } else if ("getEncrypt".equals(action)) {
            JSONObject data = request.optJSONObject("data");
            FYLog.d(String.valueOf(data));
            // With no "data" object the reply still goes out, carrying an empty "encrypt" value;
            // otherwise "secureString" is encrypted with the app key.
            String encrypt = "";
            if (data != null) {
                encrypt = FYAESUtil.aesCBCEncrypt(data.optString("secureString"), InitConfig.getInstance().getmAppKey());
            }
            JSONObject resp = new JSONObject();
            try {
                resp.put("encrypt", encrypt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.complete(FYJSONUtils.jsonObjectToJSON(resp));

        } else if ("getSign".equals(action)) {
            JSONObject data = request.optJSONObject("data");
            FYLog.d(String.valueOf(data));
            String sign = "";
            if (data != null) {
                // "originalString" is parsed into a string map and signed with the app key; a
                // missing "data" object yields an empty "sign".
                Map<String, String> map = FYJSONUtils.jsonToMap(data.optString("originalString"));
                sign = FYSignUtils.sign(map, InitConfig.getInstance().getmAppKey());
            }
            JSONObject resp = new JSONObject();
            try {
                resp.put("sign", sign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            handler.complete(FYJSONUtils.jsonObjectToJSON(resp));
        } else if ("cancellationComplete".equals(action)) {
            // 注销完成
            listener.cancellationComplete();

        } else if ("hidenCloseButton".equals(action)) {
            // 显示隐藏X
            JSONObject data = request.optJSONObject("data");
            // The status string is passed as-is to the listener, which hides the close button only
            // for "1".
            String status = data.optString("status");
            listener.hidenCloseButton(status);
        } else if ("closeWebView".equals(action)){
            // 关闭webview
            listener.closeWebView();
        }
    }
}
