/*
 * Declares queries for debug and union mode, channel and attribution strings, and cloud-run flags,
 * plus sendLog to report an event with JSON params; CoreDataService implements it over
 * CommonCoreData.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

/** The SDK's core data as a service (registered through ICoreDataService__ServiceConfig). */
public interface ICoreDataService extends IService {
    boolean isDebugMode();

    boolean isOmnichannel();

    String getPackageChannel();

    String getApkAttribution();

    String getHumeChannel();

    String getApkAttributionEx();

    String getOpenExtraInfo();

    boolean isRunningCloud();

    boolean isCloudTest();

    void sendLog(String event, JSONObject params);
}
