/*
 * Validates a guardian's name and ID number, sends them with the player's union and open IDs to
 * the guardian check service, and reports every outcome through the IFYRealNameListener given at
 * construction. Blank input is rejected at once and never reaches the network. Otherwise the HTTP
 * callback sends status 0 to handleSuccess, a null response or any other status to
 * handleOtherStatuses, and any exception thrown in either to handleException. Error maps always
 * carry a "message" entry, so the listener can read it the same way on every error path.
 */
package com.brivania.antiaddiction.businiss.parentrealname;

import com.brivania.antiaddiction.businiss.IFYRealNameListener;
import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.manager.FYModelManger;
import com.brivania.antiaddiction.model.FYCheckHealthUserInfo;
import com.brivania.antiaddiction.model.FYGuardianRealNameResult;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.antiaddiction.service.HttpService;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.GsonUtil;
import com.google.gson.Gson;
import com.brivania.core.utils.FYLog;

import java.util.HashMap;
import java.util.Map;

public class FYGuardianRealNameController {
    /**
     * Comes from GsonUtil and is used only to parse the "data" payload of a successful response.
     */
    private Gson gson;

    private GsonUtil gsonUtil;

    private IFYRealNameListener listener;

    public FYGuardianRealNameController(IFYRealNameListener listener){
        this.listener = listener;
        this.gsonUtil = new GsonUtil();
        this.gson = gsonUtil.getGson();
    }

    /**
     * Builds the map for local validation errors. It uses the key "code" with -1, while the server
     * and exception paths use "status" instead.
     */
    private Map<String, Object> getErrorMessageMap( String message){
        Map<String,Object> errMap = new HashMap<String,Object>();
        errMap.put("code", -1);
        errMap.put("message", message);
        return errMap;
    }


    public void guardianRealName(String unionId, String openid, String name, String idCard){
        // The name is checked before the ID number, so if both are blank only the name error is
        // reported. Whitespace-only values count as blank, but values that pass are sent
        // untrimmed.
        if(name == null || name.trim().isEmpty()){
            LogService.init().eventId("15007").desc("监护人认证业务-姓名格式错误").level("error").report();
            Map<String, Object> errMap = getErrorMessageMap( "请输入正确的姓名");
            listener.onRealNameError(errMap);
            return;
        } else if(idCard == null || idCard.trim().isEmpty()) {
            LogService.init().eventId("15007").desc("监护人认证业务-身份证号格式错误").level("error").report();
            Map<String, Object> errMap = getErrorMessageMap( "请输入正确的身份证号");
            listener.onRealNameError(errMap);
            return;
        } else {
            LogService.init().eventId("15007").desc("监护人认证业务-认证开始").report();
            FYCheckHealthUserInfo userInfo = new FYCheckHealthUserInfo();
            userInfo.setIdentityName(name);
            userInfo.setIdentityNo(idCard);
            userInfo.setOpenId(openid);
            userInfo.setUnionId(unionId);

            // The request is asynchronous, so this method returns before any listener callback for
            // a valid submission.
            HttpService.getInstance().checkGuardianPlayer(userInfo, new HttpServiceListener() {
                @Override
                public void result(FYHealthServerResponse response) {
                    // A fresh map is made for each response and filled by whichever handler runs.
                    Map<String, Object> errMap=new HashMap<String, Object>();
                    try {
                        // A null response is not dereferenced here; handleOtherStatuses turns it
                        // into status -1 with an empty message.
                        if (response != null && response.getStatus() ==0){
                            handleSuccess(response, errMap);
                        } else {
                            handleOtherStatuses(response, errMap);
                        }
                    } catch (Exception e) {
                        // Also catches JSON parse failures from handleSuccess and exceptions
                        // thrown by listener callbacks, so these reach the listener as status -2.
                        handleException(e, errMap);
                    }
                }
            });
        }
    }

    /**
     * 处理实名认证成功的逻辑
     *
     * @param response 服务器响应对象
     * @param errMap   存储错误信息的 Map
     */
    private void handleSuccess(FYHealthServerResponse response, Map<String, Object> errMap) {
        // 从服务器响应中提取数据
        Object responseData = response.getDataValue("data");
        // Status 0 without a data value still counts as an error and is reported with status 0 and
        // the server's message.
        if (responseData != null) {
            // 将 JSON 数据转换为实名认证结果对象
            String jsonString = String.valueOf(responseData);
            // The data value is stringified first, so it must print as JSON text; a syntax error
            // ends up in handleException.
            FYGuardianRealNameResult realNameResult = gson.fromJson(jsonString, FYGuardianRealNameResult.class);

            // 保存实名认证结果
            FYModelManger.getInstance().setGuardianRealNameResult(realNameResult);

            // 通知监听器实名认证成功
            listener.onGuardianRealNameSuccess(realNameResult);
        } else {
            // 返回数据为空，记录错误信息
            errMap.put("status", response.getStatus());
            errMap.put("message", response.getMessage());

            // 通知监听器实名认证出现错误
            listener.onRealNameError(errMap);
        }
    }


    /**
     * 处理其他状态（失败）的逻辑
     * @param response 服务器响应对象
     * @param errMap 存储错误信息的 Map
     */
    private void handleOtherStatuses(FYHealthServerResponse response, Map<String, Object> errMap) {
        // 提取状态码和消息
        int status = response != null ? response.getStatus() : -1;
        // Example: a null response yields status -1 and message "".
        String message = response != null ? response.getMessage() : "";

        // 将状态码和消息存入 Map 中
        errMap.put("status", status);
        // The listener is notified before the failure is logged.
        errMap.put("message", message);

        // 将错误信息传递给监听器
        listener.onRealNameError(errMap);

        // 记录日志
        LogService.init()
                .eventId("15007")
                .level("error")
                .desc("监护人认证业务-实名认证失败")
                .addJsonExtra("code", String.valueOf(status))
                .addJsonExtra("message", message)
                .report();
    }

    /**
     * 处理异常情况
     * @param e 捕获的异常
     * @param errMap 存储错误信息的 Map
     */
    private void handleException(Exception e, Map<String, Object> errMap) {
        // 将异常信息存入 Map 中
        errMap.put("status", -2);
        // Status -2 marks the exception path, apart from server statuses and the -1 used for a
        // null response.
        errMap.put("message", e.getMessage());

        // 将错误信息传递给监听器
        listener.onRealNameError(errMap);

        // 打印异常堆栈信息
        FYLog.d("An error occurred: " + e.getMessage());
        e.printStackTrace();
    }

}
