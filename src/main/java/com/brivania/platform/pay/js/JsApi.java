/*
 * Bridges a WebView's JavaScript to native payment. asynHandler receives JSON action messages and
 * stores payment URLs and order ids in the shared FYPAWXPayInfo singleton. For startAliPay it
 * fetches order parameters through getAlipayFromSerVer, which on server status 0 calls payV2.
 * payV2 signs the order and runs the Alipay PayTask on a background thread, then posts the result
 * map to mHandler, which reports to the FYPAAliPayStatusHolder listener. backGame closes the top
 * activity and reports the final result to the FYPAListenerHolder listener.
 */
package com.brivania.platform.pay.js;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.brivania.core.base.FYAPP;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYURLUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.core.webview.CompletionHandler;
import com.brivania.platform.pay.bean.FYPAAliPayCallBackInfo;
import com.brivania.platform.pay.bean.FYPAPayCallbakInfo;
import com.brivania.platform.pay.bean.FYPAResponse;
import com.brivania.platform.pay.bean.FYPAWXPayInfo;
import com.brivania.platform.pay.bean.PayResult;
import com.brivania.platform.pay.http.FYPayHttpUtil;
import com.brivania.platform.pay.listener.FYPAAliPayStatusHolder;
import com.brivania.platform.pay.listener.FYPAListenerHolder;
import com.brivania.platform.pay.service.LogService;
import com.brivania.platform.pay.util.OrderInfoUtil2_0;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsApi {
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it delivers on the
	 * looper of the thread that built this JsApi. That thread must have a Looper.
	 */
	private Handler mHandler;
	/**
	 * Tags PayTask result messages; a message with any other what value falls to the default
	 * branch and is reported as a failure.
	 */
	private static final int SDK_PAY_FLAG = 1;

	public JsApi() {
		mHandler = new Handler() {
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the Map<String, String> that PayTask.payV2 returned inside
					// payV2's runnable.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);	
					String resultInfo = payResult.getResult();// 同步返回需要验证的信息
					String resultStatus = payResult.getResultStatus();
					
					// Logged before branching, so failed payments are recorded as well as
					// successful ones.
					LogService.init().eventId(LogService.Id50001).desc("调用-支付宝SDK结果返回").addExtra("resultInfo", resultInfo)
					.addExtra("resultStatus", resultStatus).report();
					
					// Only the exact string "9000" gives ALI_PAY_SUCCEESS; any other value,
					// including null, which TextUtils.equals tolerates, gives ALI_PAY_FALSE.
					if (TextUtils.equals(resultStatus, "9000")) {
						// 支付成功
						if (FYPAAliPayStatusHolder.getInstence().getListener() != null) {
							FYPAAliPayCallBackInfo callbackinfo = new FYPAAliPayCallBackInfo();
							callbackinfo.setStatus(FYPAResponse.ALI_PAY_SUCCEESS);
							FYPAAliPayStatusHolder.getInstence().getListener().callBack(callbackinfo);
						}						
					} else {
						// 支付失败
						if (FYPAAliPayStatusHolder.getInstence().getListener() != null) {
							FYPAAliPayCallBackInfo callbackinfo = new FYPAAliPayCallBackInfo();
							callbackinfo.setStatus(FYPAResponse.ALI_PAY_FALSE);
							FYPAAliPayStatusHolder.getInstence().getListener().callBack(callbackinfo);
						}

					}
				}
					break;
				default:
					if (FYPAAliPayStatusHolder.getInstence().getListener() != null) {
						FYPAAliPayCallBackInfo callbackinfo = new FYPAAliPayCallBackInfo();
						callbackinfo.setStatus(FYPAResponse.ALI_PAY_FALSE);
						FYPAAliPayStatusHolder.getInstence().getListener().callBack(callbackinfo);
					}

					break;
				}
			};
		};
	}

	/**
	 * 接收js给的数据
	 * @param data
	 * @param handler
	 */
	@JavascriptInterface
	public void asynHandler(Object data, CompletionHandler<String> handler) {
		// If parsing yields null the whole call is ignored. The CompletionHandler is never invoked
		// in this method on any path.
		JSONObject jsonObject = FYJSONUtils.jsonToJSONObject(String.valueOf(data));
		if (jsonObject != null) {
			// optString returns "" for a missing action, so such messages match no branch and only
			// get logged.
			String action = jsonObject.optString("action");
			LogService.init().eventId(LogService.Id50003).desc("JS调用原生-" + action)
					.addJsonExtra("params", jsonObject.toString())
					.report();

			if ("startAliPay".equals(action)) {// js通知原生app调起支付宝
				JSONObject dataJson = jsonObject.optJSONObject("data");
				if (dataJson != null) {
					String orderId = dataJson.optString("alipayOrderId");
					String alipayurl = dataJson.optString("resultUrl");
					// Remembering the Alipay URL and blanking the Wx URL keeps only the current
					// payment method's URL stored.
					FYPAWXPayInfo.getInstance().setAliPayUrl(alipayurl);
					FYPAWXPayInfo.getInstance().setWxPayurl("");
					//请求支付宝信息
					getAlipayFromSerVer(orderId);
				}
			} else if ("backGame".equals(action)) {// 返回游戏app
				JSONObject dataJson = jsonObject.optJSONObject("data");
				FYLog.d(data);
				if (dataJson != null) {
					// Mapping: 1 becomes status 0; 2 becomes PAY_CANCEL; 3 and anything else
					// become PAY_FALSE with the raw JS data as the message. A missing status reads
					// as 0 and so is reported as PAY_FALSE.
					int status = dataJson.optInt("status");// 1成功，2失败，连接支付宝失败和链接跳转订单页都是失败。
					FYLog.d(status);
					FYPAPayCallbakInfo callbakInfo = new FYPAPayCallbakInfo();
					if (status == 1) {
						callbakInfo.setStatus(0);
					} else if (status == 2) {
						callbakInfo.setStatus(FYPAResponse.PAY_CANCEL);
					} else if (status == 3) {
						callbakInfo.setStatus(FYPAResponse.PAY_FALSE);
						callbakInfo.setMessage(String.valueOf(data));
					} else {
						callbakInfo.setStatus(FYPAResponse.PAY_FALSE);
						callbakInfo.setMessage(String.valueOf(data));
					}
					// Clears the URLs and the Wx order id before reporting, but keeps orderId,
					// which the next lines read.
					FYPAWXPayInfo.getInstance().setAliPayUrl("");
					FYPAWXPayInfo.getInstance().setWxPayurl("");
					FYPAWXPayInfo.getInstance().setWxOrderId("");
					// Closes whichever activity is currently on top.
					FYAPP.getInstance().getTopActivity().finish();
					// For success or cancel, the message becomes the order id saved earlier by
					// setOrderId.
					if (status == 1 || status == 2) {
						callbakInfo.setMessage(FYStringUtils.clearNull(FYPAWXPayInfo.getInstance().getOrderId()));
					}
					if (FYPAListenerHolder.getInstence().getListener() != null) {	
						// Logged only when a listener exists, right before it is called.
						LogService.init().eventId(LogService.Id50002).desc("回调-fypaPayCallback").addJsonExtra("callbackInfo", callbakInfo.getParams()).report();
						FYPAListenerHolder.getInstence().getListener().fypaPayCallback(callbakInfo);
					}

				}

			} else if ("startWxPay".equals(action)) {// js通知原生app调起微信
				JSONObject dataJson = jsonObject.optJSONObject("data");
				if (dataJson != null) {
					String orderId = dataJson.optString("wxpayOrderId");
					String wxpayurl = dataJson.optString("resultUrl");
					// Only records the Wx order id and URL; no native payment is started here.
					FYPAWXPayInfo.getInstance().setWxOrderId(orderId);
					FYPAWXPayInfo.getInstance().setWxPayurl(wxpayurl);
					FYPAWXPayInfo.getInstance().setAliPayUrl("");	
				}

			}else if ("setOrderId".equals(action)) {// js通知原生app保存订单号
				JSONObject dataJson = jsonObject.optJSONObject("data");
				if (dataJson != null) {
					String orderId = dataJson.optString("orderId");
					// Saved for backGame, which returns it as the callback message.
					FYPAWXPayInfo.getInstance().setOrderId(orderId);

				}

			}
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * app_id
	 * biz_content
	 * charset
	 * format
	 * method
	 * notify_url
	 * sign
	 * sign_type
	 * timestamp
	 * version
	 */
	public void payV2(JSONObject jsonObject) {
			// Missing keys become "" through optString, so they are still sent as empty parameters
			// rather than left out.
			String app_id = jsonObject.optString("app_id");
			String biz_content = jsonObject.optString("biz_content");
			String charset = jsonObject.optString("charset");
			String method = jsonObject.optString("method");
			String sign_type = jsonObject.optString("sign_type");
			String timestamp = jsonObject.optString("timestamp");
			String sign = jsonObject.optString("sign");
			String notify_url = jsonObject.optString("notify_url");
			String version = jsonObject.optString("version");
			String format = jsonObject.optString("format");
			// sign is kept out of this map and appended separately, URL-encoded, after the other
			// parameters are built.
			Map<String, String> params = new HashMap<>();
			params.put("app_id", app_id);
			params.put("biz_content", biz_content);
			params.put("charset", charset);
			params.put("format", format);
			params.put("method", method);
			params.put("notify_url", notify_url);
			params.put("sign_type", sign_type);
			params.put("timestamp", timestamp);
			params.put("version", version);
			// Example shape: buildOrderParam output, then "&sign=", then the encoded signature.
			final String orderInfo = OrderInfoUtil2_0.buildOrderParam(params) + "&sign=" + FYURLUtils.urlEncode(sign);
			
			LogService.init().eventId(LogService.Id50001).desc("调用-支付宝SDK支付").addExtra("params", orderInfo).report();

			// PayTask.payV2 blocks until the user finishes, so it runs on a new thread and hands
			// its result back through mHandler.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// PayTask needs an Activity, so it uses the top activity at the moment the
					// thread runs.
					PayTask alipay = new PayTask(FYAPP.getInstance().getTopActivity());
					Map<String, String> result = alipay.payV2(orderInfo, true);
					FYLog.d(result.toString());

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
	}

	/**
	 * 方法描述：请求支付宝服务器
	 */
	private void getAlipayFromSerVer(String orderid) {
		// Outcome mapping: request failure gives ALI_PAY_FALSE; an empty or unparsable body gives
		// ALI_PAY_CANCEL; status 0 starts payV2; any other status gives ALI_PAY_FALSE carrying the
		// server message.
		FYPayHttpUtil.getInstance().getAlipayServer(orderid, new FYVolley.FYVolleyResponse() {
			@Override
			public void onResponse(boolean success, String data, Map headers) {
				if (!success) {
					if (FYPAAliPayStatusHolder.getInstence().getListener() != null) {
						FYPAAliPayCallBackInfo callbackinfo = new FYPAAliPayCallBackInfo();
						callbackinfo.setStatus(FYPAResponse.ALI_PAY_FALSE);
						FYPAAliPayStatusHolder.getInstence().getListener().callBack(callbackinfo);
					}
					return;
				}

				if (FYStringUtils.isEmpty(data)) {
					if (FYPAAliPayStatusHolder.getInstence().getListener() != null) {
						FYPAAliPayCallBackInfo callbackinfo = new FYPAAliPayCallBackInfo();
						callbackinfo.setStatus(FYPAResponse.ALI_PAY_CANCEL);
						FYPAAliPayStatusHolder.getInstence().getListener().callBack(callbackinfo);
					}
					return;
				}

				JSONObject json = FYJSONUtils.jsonToJSONObject(data);
				if (json == null) {
					if (FYPAAliPayStatusHolder.getInstence().getListener() != null) {						
						FYPAAliPayCallBackInfo callbackinfo = new FYPAAliPayCallBackInfo();
						callbackinfo.setStatus(FYPAResponse.ALI_PAY_CANCEL);
						FYPAAliPayStatusHolder.getInstence().getListener().callBack(callbackinfo);
					}
					return;
				}

				JSONObject dataJson = json.optJSONObject("data");
				// Read with optInt and turned into a string, so both a numeric 0 and the string
				// "0" match the success branch.
				String status = String.valueOf(json.optInt("status"));
				if ("0".equals(status)) {// 成功
					payV2(dataJson);
				} else {// 失败

					String message = String.valueOf(json.optString("message"));
					if (FYPAAliPayStatusHolder.getInstence().getListener() != null) {						
						FYPAAliPayCallBackInfo callbackinfo = new FYPAAliPayCallBackInfo();
						callbackinfo.setStatus(FYPAResponse.ALI_PAY_FALSE);
						callbackinfo.setMessage(FYStringUtils.clearNull(message));
						FYPAAliPayStatusHolder.getInstence().getListener().callBack(callbackinfo);
					}


				}
			}
		});
	}

}
