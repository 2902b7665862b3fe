/*
 * Registration entry that tells the service framework the GBCommonApi name, the implementation
 * class name, and that it is not a lifecycle service. newInstance does not load the implementation
 * by that name. It builds the object through GBCommonApiCreator, unless a patch redirect returns
 * an instance first.
 */
package com.bytedance.ttgame.tob.common.host.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IServiceConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import gbsdk.common.host.GBCommonApiCreator;

public class GBCommonApi__ServiceConfig implements IServiceConfig<GBCommonApi> {
      public static ChangeQuickRedirect changeQuickRedirect;

      public GBCommonApi__ServiceConfig() {
      }

      @Override
      public String getApiName() {
            return "com.bytedance.ttgame.tob.common.host.api.GBCommonApi";
      }

      @Override
      public String getImplName() {
            return "com.bytedance.ttgame.tob.common.host.main.BaseChannel";
      }

      @Override
      public boolean isLifecycle() {
            return false;
      }

      @Override
      public GBCommonApi newInstance() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "ca4ab23b0e3ae7977f760b059f38c906");
            if (result != null) {
                  return (GBCommonApi) result.result;
            }
            return new GBCommonApiCreator().create();
      }
}
