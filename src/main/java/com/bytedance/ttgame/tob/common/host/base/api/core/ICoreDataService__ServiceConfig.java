/*
 * Gives ServiceManager a fresh CoreDataService on every newInstance call, with the interface and
 * implementation names as strings; isLifecycle is false.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CoreDataService;
import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;

/** Registry entry binding ICoreDataService to CoreDataService, found by ServiceManager by name. */
public class ICoreDataService__ServiceConfig implements IServiceConfig<ICoreDataService> {
    @Override
    public ICoreDataService newInstance() {
        return new CoreDataService();
    }

    @Override
    public String getApiName() {
        // This literal must keep pace with ICoreDataService's real package and name, because no
        // class reference ties the two together.
        return "com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService";
    }

    @Override
    public String getImplName() {
        return "com.bytedance.ttgame.tob.common.host.base.impl.core.CoreDataService";
    }

    @Override
    public boolean isLifecycle() {
        return false;
    }
}
