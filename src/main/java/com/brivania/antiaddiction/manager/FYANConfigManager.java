/*
 * Fetches the server configuration and retries until a response parses. initConfig asks
 * HttpService for the config. On status 0 the data field is parsed into FYANInitConfig and stored
 * in FYModelManger, where the online check reads its ping interval. A non-zero status or a parse
 * error raises failureCount, recomputes requestDelay and schedules initConfig again through
 * getNetConfig, with no cap on the number of attempts.
 */
package com.brivania.antiaddiction.manager;

import android.os.Handler;

import com.brivania.antiaddiction.listener.HttpServiceListener;
import com.brivania.antiaddiction.model.FYANInitConfig;
import com.brivania.antiaddiction.model.FYHealthServerResponse;
import com.brivania.antiaddiction.service.HttpService;
import com.brivania.antiaddiction.service.LogService;
import com.brivania.antiaddiction.util.GsonUtil;
import com.google.gson.Gson;

/**
 * 配置信息管理类
 */

public class FYANConfigManager {

    private static FYANConfigManager instance;
    /**
     * Seconds to wait before the next retry; getNetConfig multiplies it by 1000 for postDelayed.
     */
    private int requestDelay = 1;
    private static final int MIN_DELAY = 1;
    private static final int INITIAL_DELAY = 1;
    /**
     * Failures up to this count keep the minimum delay; each failure beyond it adds one second.
     */
    private static final int MAX_FAILURE_COUNT = 10;
    //失败的次数
    private int failureCount;
    private GsonUtil gsonUtil;
    private Gson gson;

    public static FYANConfigManager getInstance() {
        if (instance == null) {
            instance = new FYANConfigManager();
        }
        return instance;
    }

    private FYANConfigManager() {
        gsonUtil = new GsonUtil();
        gson = gsonUtil.getGson();
    }

    public void initConfig() {

        LogService.init()
                .eventId("15003")
                .desc("初始化业务-开始初始化")
                .report();

        HttpService.getInstance().getServerConfig(new HttpServiceListener() {
            @Override
            public void result(FYHealthServerResponse serverRespone) {
                //正常返回
                if (serverRespone.getStatus() == 0) {
                    try {

                        // The payload sits under the data key. If it is absent, String.valueOf
                        // yields the text null, which Gson turns into a null config that is stored
                        // as a success; FYModelManger.getInitConfig later replaces that with an
                        // empty default.
                        String data = String.valueOf(serverRespone.getDataValue("data"));
                        FYANInitConfig initConfig = gson.fromJson(data, FYANInitConfig.class);
                        FYModelManger.getInstance().setInitConfig(initConfig);

                        // The delay is reset only once the config parsed, so parse failures keep
                        // counting up.
                        resetRequestDelay();

                        LogService.init()
                                .eventId("15003")
                                .desc("初始化业务-成功")
                                .addJsonExtra("resp", serverRespone.toJSON())
                                .report();


                    } catch (Exception e) {
                        LogService.init()
                                .eventId("15003")
                                .desc("初始化业务-失败")
                                .level("error")
                                .addJsonExtra("code", String.valueOf(serverRespone.getStatus()))
                                .addJsonExtra("message", "JSON解析错误")
                                .report();

                        e.printStackTrace();
                        increaseRequestDelay();
                        getNetConfig();
                    }
                } else {

                    LogService.init()
                            .eventId("15003")
                            .desc("初始化业务-请求配置失败")
                            .level("error")
                            .addJsonExtra("code", String.valueOf(serverRespone.getStatus()))
                            .addJsonExtra("message", serverRespone.getMessage())
                            .report();

                    increaseRequestDelay();
                    getNetConfig();
                }
            }
        });
    }


    private void increaseRequestDelay() {
        failureCount++;
        requestDelay = delayFromFailureCount(failureCount);
    }

    private void resetRequestDelay() {
        failureCount = 0;
        requestDelay = INITIAL_DELAY;
    }


    private void getNetConfig() {
        // The no-argument Handler binds to the looper of the current thread, so the retry runs on
        // whichever thread delivered this response, and that thread needs a looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initConfig();
            }
        }, requestDelay * 1000);

    }


    /**
     * 根据失败次数计算配置请求的时间
     */
    private int delayFromFailureCount(int failureCount) {
        // Example: failures 1 to 10 give 1 second; the 11th gives 1 + (11 - 10) = 2 seconds and
        // the 15th gives 6, growing by one second per extra failure.
        if (failureCount > MAX_FAILURE_COUNT) {
            return MIN_DELAY + (failureCount - MAX_FAILURE_COUNT);
        } else {
            return MIN_DELAY;
        }
    }

}
