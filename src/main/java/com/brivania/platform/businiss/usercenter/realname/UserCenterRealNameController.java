/*
 * Runs the user center's identity-verification requests and turns each server response into one
 * listener call. realName checks the two inputs locally, sends them with the current login token,
 * and maps the status code to success, logout, exit or error. getServiceRealNameText fetches the
 * explanatory text shown on the page. The listener given to the constructor is the only output
 * channel, and both response handlers share the Gson instance from GsonUtil.
 */
package com.brivania.platform.businiss.usercenter.realname;

import com.google.gson.Gson;
import com.brivania.platform.businiss.report.FYPPointReport;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LogoutModel;
import com.brivania.platform.model.RealNameModel;
import com.brivania.platform.model.RealNameTextModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.model.UserExitModel;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.service.LogService;
import com.brivania.platform.util.GsonUtil;
import com.brivania.platform.widget.FYToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterRealNameController {

	private Gson gson;
	private GsonUtil gsonUtil;
	private IUserCenterRealNameListener listener;

	public UserCenterRealNameController(IUserCenterRealNameListener listener) {
		this.listener = listener;
		gsonUtil = new GsonUtil();
		gson = gsonUtil.getGson();
	}

	/**
	 * An empty name or ID number is rejected before any network call: a toast is shown and
	 * onRealNameError receives a map with code -1 and a message, so the caller's waiting state
	 * ends without a request.
	 */
	public void realName(String name, String idNo) {
		Map map;
		if (name.length() <= 0) {
			FYToast.show("请输入正确的姓名");
			map = new HashMap();
			map.put("code", -1);
			map.put("message", "请输入正确的姓名");
			listener.onRealNameError(map);
			return;
		}
		if(idNo.length()<=0){  FYToast.show("请输入正确的身份证号");
			map = new HashMap();
			map.put("code", -1);
			map.put("message", "请输入您的身份证号");
			listener.onRealNameError(map);
			return;
		}
		// The token is read from the stored login model at call time and sent with the
		// certification request.
		String token = FYModelManager.getInstance().getLoginModel().getToken();
		HttpService.getInstance().setCertification(name, idNo,token,new HttpServiceListener() {
			@Override
			public void result(ServiceResponse response) {
				// Every server result is logged with its message and status before it is routed
				// below.
				LogService.init().
						desc("实名认证业务-实名认证服务端结果返回").eventId("40008").
						addExtra("message",response.getMessage()).
						addExtra("code",String.valueOf(response.getStatus())).report();
				Map map;
				if (response.getStatus() == 0) {
					// The data value is turned into text and parsed into RealNameModel, so a
					// status-0 response needs a JSON payload under data.
					String data = String.valueOf(response.getDataValue("data"));
					RealNameModel model = gson.fromJson(data, RealNameModel.class);
					listener.onRealNameSuccess(model);

				} else if(response.getStatus() == 3110617){
					setLogout(response);
				} else if(response.getStatus() == 3101611||(response.getStatus() == 3101612)){
					UserExitModel userExitModel = new UserExitModel();
					userExitModel.setCode(response.getStatus());  userExitModel.setMessage(response.getMessage());
					listener.onExit(userExitModel);
				}else if(response.getStatus() == 3101408||(response.getStatus() == 3101410)){
					UserExitModel userExitModel = new UserExitModel();
					userExitModel.setCode(response.getStatus());  userExitModel.setMessage(response.getMessage());
					listener.onExit(userExitModel);
				} else {
					// Any other status is an error: the listener gets the status and message, a
					// toast shows the message, and tracking result 2 is reported.
					map = new HashMap();
					map.put("code", response.getStatus());
					map.put("message", response.getMessage());
					listener.onRealNameError(map);
					FYToast.show(response.getMessage());
					report5009ResultEventId("2");
				}

			}
		});
	}

	public void getServiceRealNameText(){
		HttpService.getInstance().getRealNameContent(new HttpServiceListener() {
			@Override
			public void result(ServiceResponse response) {
				if (response.getStatus() == 0) {
					String data = (String) response.getDataValue("data");
					RealNameTextModel realNameTextModel = gson.fromJson(data, RealNameTextModel.class);
					// The content and help link are passed on under the keys content and
					// problem_url, which the page reads back in onRealNameExtend.
					Map map = new HashMap();
					map.put("content",realNameTextModel.getContent());
					map.put("problem_url",realNameTextModel.getProblem_url());
					listener.onRealNameExtend(map);
				} else if (response.getStatus() == 3110617) {
					setLogout(response);
				} else if (response.getStatus() == 3101611||(response.getStatus() == 3101612)){
					UserExitModel userExitModel = new UserExitModel();
					userExitModel.setCode(response.getStatus());  userExitModel.setMessage(response.getMessage());
					listener.onExit(userExitModel);
				}else {
					// Unlike realName's error map, this one carries only the message and no code.
					Map map = new HashMap();
					map.put("message", response.getMessage());
					listener.onRealNameError(map);
				}
			}
		});
	}
	/**
	 * Builds the logout notice with its code fixed to 3110617, the only status that either request
	 * routes here.
	 */
	private void setLogout(ServiceResponse response) {
		LogoutModel logoutModel = new LogoutModel();
		logoutModel.setMessage(response.getMessage());
		logoutModel.setCode(3110617);
		listener.onLogout(logoutModel);
	}


	/**
	 * Sends tracking event 5009 (idca_result) with the given result as JSON properties, e.g.
	 * result "2" becomes {"result":"2"}.
	 */
	private void report5009ResultEventId(String result){
		FYPPointReportModel fypPointReportModel = new FYPPointReportModel();
		final HashMap<String, String> properties = new HashMap<>();
		properties.put("result",result);
		JSONObject object = new JSONObject(properties);
		fypPointReportModel.setEventId("5009");
		fypPointReportModel.setEventName("idca_result");
		fypPointReportModel.setProperties(object.toString());
		FYPPointReport.getInstance().track(fypPointReportModel);
	}

}
