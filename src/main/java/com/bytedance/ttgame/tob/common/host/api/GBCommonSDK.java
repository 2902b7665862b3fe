/*
 * Static entry point that forwards game calls to the GBCommonApi service obtained from
 * ServiceManager. Most methods first offer the call to PatchProxy and use its result, when one is
 * returned, instead of their own body; setUserId skips this step. The only state is
 * isExecuteOnCreate. onCreate sets it after prepare runs in the main, non-":nodex" process, and
 * init refuses to run until it is set, so onCreate must come first. The other methods do not check
 * the flag and reach the service directly.
 */
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.common.host.api.config.InitConfig;
import com.bytedance.ttgame.tob.common.host.framework.util.ProcessUtils;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class GBCommonSDK {
      /**
       * @Note: Record whether {@link GBCommonSDK#onCreate(android.content.Context)} have been executed.
       */
      private static boolean isExecuteOnCreate = false;
      /**
       * Matched against the end of the full process name, so "app:nodex" counts but "app:nodex2"
       * does not.
       */
      private static final String NODEX_PROCESS_SUFFIX = ":nodex";
      public static ChangeQuickRedirect changeQuickRedirect;

      public GBCommonSDK() {
      }

      public static void onCreate(Context context) {
            // For a void method, any non-null proxy result means a patch already ran in its place,
            // so the body is skipped.
            if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                    "69648f9c819862cdbea94cabae26d0b5") != null) {
                  return;
            }
            // A secondary process returns here and never sets the flag, so an unpatched init there
            // fails with -2 when given a callback.
            if (!ProcessUtils.isInMainProcess(context)) {
                  return;
            }
            boolean isRunInNoDexProcess = GBCommonSDK.isNoDexProcess(context);
            // The flag turns repeat calls into no-ops. It is set only after prepare returns, so if
            // prepare throws, the next onCreate tries again.
            if (!isRunInNoDexProcess && !isExecuteOnCreate) {
                  ServiceManager.getService(GBCommonApi.class).prepare(context);
                  isExecuteOnCreate = true;
            }
      }

      public static void init(Activity activity, InitCallback callback) {
            if (PatchProxy.proxy(new Object[]{activity, callback}, null, changeQuickRedirect, true,
                    "8ce6151edabb4d8e1eeb8ed20caa09ac") != null) {
                  return;
            }
            // Delegates with a null InitConfig, so both forms share the onCreate check below.
            init(activity, callback, null);
      }

      public static void init(Activity activity, InitCallback callback, InitConfig initConfig) {
            if (PatchProxy.proxy(new Object[]{activity, callback, initConfig}, null, changeQuickRedirect, true,
                    "1bf737259820cddf0cf0a3ffabc2bcf3") != null) {
                  return;
            }
            // Without a prior onCreate the service is never touched. A non-null callback gets
            // onFailed with -2; with a null callback the call fails silently.
            if (!isExecuteOnCreate) {
                  if (null != callback) {
                        int ERROR_CODE_NOT_INIT_ONCREATE = -2;
                        callback.onFailed(ERROR_CODE_NOT_INIT_ONCREATE, "onCreate(...) must be called first");
                  }
                  return;
            }
            ServiceManager.getService(GBCommonApi.class).init(activity, callback, initConfig);
      }

      public static void setGameActivity(Activity activity) {
            if (PatchProxy.proxy(new Object[]{activity}, null, changeQuickRedirect, true,
                    "1debdebb10da03eeb6f49412ac539654") != null) {
                  return;
            }
            ServiceManager.getService(GBCommonApi.class).setGameActivity(activity);
      }

      @Deprecated
      public static void setUserId(String userId) {
            // There is no proxy check here, so a patch redirect cannot replace this call.
            ServiceManager.getService(GBCommonApi.class).setUserId(userId);
      }

      public static boolean isInited() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                    "2dd6c598ba3aed15badf8e5daab31208");
            if (result != null) {
                  // The patched result is unboxed directly into the boolean return value.
                  return (Boolean) result.result;
            }
            return ServiceManager.getService(GBCommonApi.class).isInited();
      }

      public static <T extends IService> T getService(Class<T> type) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{type}, null, changeQuickRedirect, true,
                    "2662bcbe8f8abe8b492f9a5219d0b8dc");
            if (result != null) {
                  return (T) result.result;
            }
            // The lookup goes through the GBCommonApi implementation rather than ServiceManager
            // directly, so that implementation decides how each type is resolved.
            return ServiceManager.getService(GBCommonApi.class).getService(type);
      }

      public static boolean isNoDexProcess(Context context) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                    "9cac0557555afb932164ad397988ae7e");
            if (result != null) {
                  return (Boolean) result.result;
            }
            // This uses the compliance ProcessUtils, while onCreate's main-process test uses a
            // different ProcessUtils class.
            String processName =
                    com.bytedance.ttgame.tob.gradle.compliance.ProcessUtils.getCurProcessName(context);
            // An unknown process name is treated as a normal process, not a ":nodex" one.
            if (null == processName) {
                  return false;
            }
            return processName.endsWith(NODEX_PROCESS_SUFFIX);
      }

      public static String getPackageChannel() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                    "d518fed5076c74ecaf389884ee63e16c");
            if (result != null) {
                  return (String) result.result;
            }
            // Like the other getters below, returns the service's value unchanged, or the patched
            // value when a redirect answers first.
            return ServiceManager.getService(GBCommonApi.class).getPackageChannel();
      }

      public static String getApkAttribution() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                    "7c3d89dd620f01181fb4752cf787997b");
            if (result != null) {
                  return (String) result.result;
            }
            return ServiceManager.getService(GBCommonApi.class).getApkAttribution();
      }

      public static String getHumeSDKVersion() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                    "5c49e544c0a6fa4632765f8ef4ce451e");
            if (result != null) {
                  return (String) result.result;
            }
            return ServiceManager.getService(GBCommonApi.class).getHumeSDKVersion();
      }

      public static String getHumeChannel() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                    "4885ab17556fe262fd994f5e28f3713f");
            if (result != null) {
                  return (String) result.result;
            }
            return ServiceManager.getService(GBCommonApi.class).getHumeChannel();
      }

      public static String getApkAttributionEx() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                    "331322972c7c5ee3ca7208b52a600a03");
            if (result != null) {
                  return (String) result.result;
            }
            return ServiceManager.getService(GBCommonApi.class).getApkAttributionEx();
      }

      public static String getOpenExtraInfo() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                    "a1a262adf2e574dddc9a4648230b7fc5");
            if (result != null) {
                  return (String) result.result;
            }
            return ServiceManager.getService(GBCommonApi.class).getOpenExtraInfo();
      }

      public static boolean isRunningCloud() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                    "b1a1549f636350710245d2d353ed772f");
            if (result != null) {
                  return (Boolean) result.result;
            }
            return ServiceManager.getService(GBCommonApi.class).isRunningCloud();
      }

      public static boolean handleOpenURL(String url) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, changeQuickRedirect, true,
                    "8fe4763445bc6e4d4ffffb731f528150");
            if (result != null) {
                  return (Boolean) result.result;
            }
            return ServiceManager.getService(GBCommonApi.class).handleOpenURL(url);
      }
}
