/*
 * Sends tracking events to a remote log service. The constructor registers a log store whose
 * project and directory depend on the environment type, and track wraps each event in a common
 * envelope of session, device, user, app and network fields built by getParams before handing it
 * to mAliyunLogService. Event 5001 is let through once per instance, and since getInstance keeps
 * one shared instance, that means once for the process. Each log is tagged with a fresh record id:
 * an MD5 of the device id, the server time and a random UUID.
 */
package com.brivania.platform.businiss.report;

import com.brivania.cedar.FYCedar;
import com.brivania.core.base.FYAPP;
import com.brivania.core.manager.FYCUrlService;
import com.brivania.core.manager.FYServerConfigManager;
import com.brivania.core.trace.FYAliyuLogModel;
import com.brivania.core.trace.FYAliyunLogService;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYNetworkUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.platform.FYPlatform;
import com.brivania.platform.config.InitConfig;
import com.brivania.platform.manager.FYModelManager;
import com.brivania.platform.model.FYPPointReportModel;
import com.brivania.platform.model.LoginModel;

import java.util.HashMap;

/**
 * 游戏上报点
 */

public class FYPPointReportService {
    /**
     * 单例
     */
    private static FYPPointReportService ins;
    /**
     * 阿里服务
     */
    private FYAliyunLogService mAliyunLogService;


    public static FYPPointReportService getInstance() {
        if (ins == null) {
            ins = new FYPPointReportService();
        }
        return ins;
    }

    private FYPPointReportService() {
        // The log service must exist before any track call, so it is built and registered here
        // rather than on first use.
        initLogService();
    }


    public void initLogService() {
        //创建并注册阿里日志服务记录器
        FYAliyuLogModel loggerModel = new FYAliyuLogModel();
        loggerModel.setEndpoint("https://cn-shanghai.log.aliyuncs.com");

        String environmentType = FYCUrlService.getInstance().getEnvironmentType();
        // Environments "dev" and "sit" get their own project and directory names; any other value,
        // including null, falls through to the production names.
        if ("dev".equals(environmentType)) {
            loggerModel.setProject("dev-feishu");
            loggerModel.setDirectryName("FYP3TracLog-dev");
        } else if ("sit".equals(environmentType)) {
            loggerModel.setProject("sit-feishu");
            loggerModel.setDirectryName("FYP3TracLog-sit");
        } else {
            loggerModel.setProject("feishu");
            loggerModel.setDirectryName("FYP3TracLog");
        }
        loggerModel.setLogStore("tracking_passport_user");
        loggerModel.setAccessKeyId(FYCedar.m3("tXlthshPiSkri87aiUmKPEfGDvpYiMZ1v7RUd4DPwqqsVFavm9XpR4HrBRdc/ktc", "NVbirg1QD2HUDA8eo0BJ2Gs0-i1UzSq57DLnhx1JIgQ", "1"));
        loggerModel.setAccessKeySecret(FYCedar.m3("tXlthshPiSkri87aiUmKPEfGDvpYiMZ1v7RUd4DPwqqsVFavm9XpR4HrBRdc/ktc",
                "7zSrCth1IbMNxRrQilBeKrkialuMbt7bi0tweE9Jsto", "1"));
        loggerModel.setTopic("sdk_track");//主题
        loggerModel.setPacketTimeout(1);//回传间隔时间
        loggerModel.setPacketLogCount(1024);//单包最多日志条数
        loggerModel.setPacketLogBytes(1024 * 1024);//单包日志数据量的最大值

        // Calling initLogService again replaces mAliyunLogService with a newly registered
        // instance, and this class keeps no reference to the old one.
        mAliyunLogService = new FYAliyunLogService();
        mAliyunLogService.registerAliyunLog(loggerModel);
    }

    /**
     * 5001事件是否已上报
     */
    private boolean isReport;

    public void track(FYPPointReportModel model) {
        // The flag is set before the log is sent, so a 5001 event counts as reported even if
        // addLog does not deliver it; later 5001 events are dropped, while other ids are never
        // filtered.
        if ("5001".equals(model.getEventId()) && isReport) {//防止重复上报
            return;
        }
        if ("5001".equals(model.getEventId())) {
            isReport = true;
        }
        mAliyunLogService.addLog(getParams(model), false);
    }


    /**
     * Each call draws a new UUID, so two records built from the same device at the same server
     * time still get different ids; the hash input is deviceId + time + uuId in that order.
     */
    private String generateRecordId() {
        String uuId = FYStringUtils.getRandomUUID();
        String deviceId = FYDeviceInfo.getRandomDeviceId();
        String time = FYServerConfigManager.getInstance().getServerTime();
        String text = deviceId + time + uuId;
        return FYMD5Utils.md5(text);
    }

    /**
     * 获取基本参数
     *
     * @return HashMap
     */
    private HashMap getParams(FYPPointReportModel model) {
        // Fields are read from shared singletons at send time, not when the event was created, so
        // the session, user ids and event_time reflect the moment track runs.
        LoginModel loginModel = FYModelManager.getInstance().getLoginModel();
        String serverTime = FYServerConfigManager.getInstance().getServerTime();
        HashMap<String, Object> map = new HashMap<>();
        map.put("record_id", generateRecordId());//日志唯一id
        map.put("session_id", FYServerConfigManager.getInstance().getStartUpId());//会话id
        map.put("event_type", "default");//事件类型
        map.put("up_type", "android");//系统类型
        map.put("data_version", "1");//数据版本
        map.put("device_id", FYDeviceInfo.getDeviceUUID());//设备id
        map.put("union_id", loginModel.getUnion_id());//union_id
        map.put("open_id", loginModel.getOpen_id());//open_id
        map.put("event_time", serverTime);//事件产生的时间
        map.put("event_id", model.getEventId());//事件id
        map.put("event_name", model.getEventName());//事件名称
        map.put("app_id", InitConfig.getInstance().getmAppId());//游戏id
        map.put("channel_id", InitConfig.getInstance().getmChannelId());//渠道id
        // An empty or missing module falls back to "account". The cs_latency events set "base",
        // while the bind-phone events leave it unset and so land in "account".
        if (FYStringUtils.isEmpty(model.getModule())) {
            map.put("module", "account");//服务模块
        } else {
            map.put("module", model.getModule());//服务模块
        }
        map.put("module_version", FYPlatform.getInstance().version());//模块版本
        // The ip field is always sent as an empty string.
        map.put("ip", "");//手机ip地址
        map.put("network_mode", FYNetworkUtils.networkType(FYAPP.getInstance().getApplication()));//网络类型
        map.put("os_type", "android");//手机系统类型
        map.put("os_version", FYDeviceInfo.getOSVersion());//手机版本号
        map.put("device_type", FYDeviceInfo.getDeviceModel());//手机型号
        map.put("properties", model.getProperties());//事件属性
        return map;
    }

}
