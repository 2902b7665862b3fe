/*
 * Checks a name and identity number, sends them with the player's unionId and openId through
 * HttpService, and reports the outcome to the IFYRealNameListener given at construction. Blank
 * input is rejected locally with an error map and no request is made. Otherwise the response
 * callback branches on status 0 against any other status, and any exception raised in that branch
 * becomes an error with status -2. A successful payload is parsed with Gson into FYRealNameResult
 * and also stored in FYModelManger. Validation failures, the start of a request and server or
 * parse failures are logged through LogService.
 */
package com.brivania.antiaddiction.businiss.personrealname;

import com.brivania.antiaddiction.businiss.IFYRealNameListener;
import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.manager.FYModelManger;
import com.brivania.antiaddiction.model.FYCheckHealthUserInfo;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.antiaddiction.model.FYRealNameResult;
import com.brivania.antiaddiction.service.HttpService;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.GsonUtil;
import com.google.gson.Gson;
import com.brivania.core.utils.FYLog;

import java.util.HashMap;
import java.util.Map;

public class FYRealNameController {

  /**
   * Obtained once from GsonUtil in the constructor and reused for every response parse.
   */
  private Gson gson;
  private GsonUtil gsonUtil;
  /**
   * Receives every outcome and is called without a null check, so it must not be null.
   */
  private IFYRealNameListener listener;

  public FYRealNameController(IFYRealNameListener listener) {
    this.listener = listener;
    gsonUtil = new GsonUtil();
    gson = gsonUtil.getGson();
  }

  public void realName(String unionId, String openId, String name, String identification) {
    // Input validation
    if (name == null || name.trim().isEmpty()) {
      LogService.init()
          .eventId("15006")
          .desc("实名认证业务-姓名格式错误")
          .level("error")
          .report();
      // Local validation errors use the key code with -1, while the server errors built below use
      // the key status; a caller that reads only message treats both the same way.
      Map<String, Object> errorMessageMap = getErrorMessageMap("请输入正确的姓名");
      listener.onRealNameError(errorMessageMap);
      return;
    }

    // Only blankness is checked here; the characters and length of the number are limited by the
    // form's input filter and text watcher.
    if (identification == null || identification.trim().isEmpty()) {
      LogService.init()
          .eventId("15006")
          .desc("实名认证业务-身份证错误")
          .level("error")
          .report();
      Map<String, Object> errorMessageMap = getErrorMessageMap("请输入正确的身份证号");
      listener.onRealNameError(errorMessageMap);
      return;
    }

    LogService.init()
        .eventId("15006")
        .desc("实名认证业务-实名认证开始")
        .report();

    FYCheckHealthUserInfo info = new FYCheckHealthUserInfo();
    info.setIdentityName(name);
    info.setIdentityNo(identification);
    info.setOpenId(openId);
    info.setUnionId(unionId);

    // The outcome arrives only through this listener's result callback; realName itself returns
    // nothing.
    HttpService.getInstance().checkCertificationPlayer(info, new HttpServiceListener() {
      @Override
      public void result(FYHealthServerResponse healthServerResponse) {
        Map<String, Object> errMap = new HashMap<>();
        // The try covers parsing and the listener calls, so an exception from either one ends in
        // handleException.
        try {
          // A null response falls to handleOtherStatuses, which maps it to status -1 and an empty
          // message.
          if (healthServerResponse != null && healthServerResponse.getStatus() == 0) {
            // `status` is 0
            handleSuccess(healthServerResponse, errMap);
          } else {
            // Other `status` values
            handleOtherStatuses(healthServerResponse, errMap);
          }
        } catch (Exception e) {
          // Handle exceptions
          handleException(e, errMap);
        }
      }
    });
  }

  private void handleSuccess(FYHealthServerResponse healthServerResponse, Map<String, Object> errMap) {
    Object responseData = healthServerResponse.getDataValue("data");
    if (responseData != null) {
      // The data value is turned into a string before parsing, so it must be JSON text or an
      // object whose toString yields JSON; malformed text throws and is routed to handleException.
      String jsonData = String.valueOf(responseData);
      FYRealNameResult modelResult = gson.fromJson(jsonData, FYRealNameResult.class);
      // The result is stored before the listener runs, so the shared model already holds it during
      // the callback.
      FYModelManger.getInstance().setRealNameResult(modelResult);
      listener.onRealNameSuccess(modelResult);
    } else {
      // Status 0 without data is still reported as an error, carrying status 0 and the server's
      // message.
      errMap.put("status", healthServerResponse.getStatus());
      errMap.put("message", healthServerResponse.getMessage());
      listener.onRealNameError(errMap);
    }
  }

  private void handleOtherStatuses(FYHealthServerResponse healthServerResponse, Map<String, Object> errMap) {
    // Example: a null response gives status -1 and an empty message, which are sent to the
    // listener and then logged with code "-1".
    int status = healthServerResponse != null ? healthServerResponse.getStatus() : -1;
    String message = healthServerResponse != null ? healthServerResponse.getMessage() : "";
    errMap.put("status", status);
    errMap.put("message", message);
    listener.onRealNameError(errMap);

    LogService.init()
        .eventId("15006")
        .level("error")
        .desc("实名认证业务-实名认证失败")
        .addJsonExtra("code", String.valueOf(status))
        .addJsonExtra("message", message)
        .report();
  }

  private void handleException(Exception e, Map<String, Object> errMap) {
    // Example: a Gson syntax error yields status -2 with the exception's message, which can be
    // null.
    errMap.put("status", -2);
    errMap.put("message", e.getMessage());
    listener.onRealNameError(errMap);
    FYLog.d("An error occurred: " + e.getMessage());
    e.printStackTrace();

    LogService.init()
        .eventId("15006")
        .level("error")
        .desc("实名认证业务-JSON解析失败")
        .addJsonExtra("code", String.valueOf(-2))
        .addJsonExtra("message", e.getMessage())
        .report();
  }

  private Map<String, Object> getErrorMessageMap(String message) {
    Map<String, Object> errorMessageMap = new HashMap<>();
    // Always uses code -1, because these errors come from local input checks and not from the
    // server.
    errorMessageMap.put("code", -1);
    errorMessageMap.put("message", message);
    return errorMessageMap;
  }
}
