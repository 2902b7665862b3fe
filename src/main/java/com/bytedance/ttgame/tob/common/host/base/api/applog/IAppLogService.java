package com.bytedance.ttgame.tob.common.host.base.api.applog;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/** The AppLog event SDK as a service (registered through IAppLogService__ServiceConfig). */
public interface IAppLogService extends IService {
    /**
     * AppLogService passes AppLog's own device id through unchanged.
     */
    String getDid();

    void flush();
}
