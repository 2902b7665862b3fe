/*
 * Requests the server configuration through HttpService and turns the reply into a single
 * InitListener call: a parsed InitModel on success, or the server message on failure.
 */
package com.brivania.platform.businiss.init;

import com.google.gson.Gson;
import com.brivania.platform.bean.FYPInitInfo;
import com.brivania.platform.listener.HttpServiceListener;
import com.brivania.platform.model.InitModel;
import com.brivania.platform.model.ServiceResponse;
import com.brivania.platform.service.HttpService;
import com.brivania.platform.util.GsonUtil;

public class InitServiceController {
    Gson gson;
    GsonUtil gsonUtil;
    private InitListener mInitListener;
    /**
     * Latest parsed configuration; each successful reply overwrites it.
     */
    InitModel initModel;
    /**
     * 初始化服务控制层（暂时只请求了服务器的配置信息）
     */
    public InitServiceController(InitListener mInitListener) {
        this.mInitListener = mInitListener;
        this.gsonUtil = new GsonUtil();
        this.gson = gsonUtil.getGson();
    }

    /**
     * 按初始化所需要的参数配置初始化
     *
     * @param info 初始化数据类
     */
    public void initConfig(FYPInitInfo info) {
        // Only the configuration is requested here; the reply is passed to resultInitAction from
        // the service callback.
        HttpService.getInstance().getServerConfig(new HttpServiceListener() {
            @Override
            public void result(ServiceResponse response) {
                resultInitAction(response);
            }
        });
    }

    /**
     * 初始化配置
     *
     * @param response 初始化请求返回结果
     */
    public void resultInitAction(ServiceResponse response) {
        // Status 0 is the only success; any other status, e.g. 1, skips parsing and sends the
        // server message to OnInitError.
        if (response.getStatus() == 0) {
            // The data value is turned into text so Gson can map it onto InitModel.
            String dataValue = String.valueOf(response.getDataValue("data"));
            initModel = gson.fromJson(dataValue, InitModel.class);
            mInitListener.onInitSuccess(initModel);
        } else {
            mInitListener.OnInitError(response.getMessage());
        }
    }
}
