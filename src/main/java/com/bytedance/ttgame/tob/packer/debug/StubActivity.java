/*
 * Declares launchable proxy activities whose plugin name is computed at runtime by
 * resolvePluginPkgName. That static helper is itself patchable. Both package-private bases call
 * it, so no stub in this file reads BuildConfig. Five public stubs inherit from the bases:
 * Activity and Activity_T on the plain proxy, and AppCompat, AppCompat_T and AppCompat_Portrait on
 * the AppCompat proxy. Each stub checks the app signature after the base onCreate and ends the
 * process if the check fails.
 */
package com.bytedance.ttgame.tob.packer.debug;

import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.activity.GenerateProxyActivity;
import com.volcengine.zeus.activity.GenerateProxyAppCompatActivity;

import np.AppSignatureVerifier;

@SuppressWarnings("unused")
public class StubActivity {
  /**
   * Patch slot for the static resolvePluginPkgName only; each nested class keeps its own slot.
   */
  public static ChangeQuickRedirect changeQuickRedirect;

  private static String resolvePluginPkgName() {
    // The receiver is null and the static flag is true, because the helper has no instance.
    PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
        "d4eea4c665a3f3e6a25cd21520ac7783");
    if (result != null) {
      return (String) result.result;
    }
    // Replacing "common" with "debug" turns "gbsdk.plugin.common" into "gbsdk.plugin.debug". The
    // source has a single "common", so only the last segment changes.
    return "gbsdk.plugin.common".replace("common", "debug");
  }

  static class ProxyActivity extends GenerateProxyActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "1cfb3d3a2449a83b016a704bc374bfc7");
      if (result != null) {
        return (String) result.result;
      }
      // A patch at this level or in resolvePluginPkgName can change the name for every
      // Activity-based stub.
      return resolvePluginPkgName();
    }
  }

  static class ProxyAppCompatActivity extends GenerateProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "19999973723ab6d4c347f73fb7a8336f");
      if (result != null) {
        return (String) result.result;
      }
      // Shares the same resolver as ProxyActivity, so both bases always report the same name
      // unless a patch intervenes.
      return resolvePluginPkgName();
    }
  }

  public static class Activity extends ProxyActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "d9024e8f418ad2de57a5396ce797efc0");
      if (result != null) {
        return (String) result.result;
      }
      // A patch here overrides only this stub. Otherwise the lookup passes through ProxyActivity's
      // hook and then resolvePluginPkgName.
      return super.getPluginPkgName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Terminates the process when the verification fails
      if (!AppSignatureVerifier.verify(this)) {
        System.exit(0);
        finish();
      }
    }
  }

  public static class AppCompat extends ProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "aeb23083ea01126a269943c2de84428d");
      if (result != null) {
        return (String) result.result;
      }
      return super.getPluginPkgName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (!AppSignatureVerifier.verify(this)) {
        // Same check as in Activity, applied to the AppCompat-based stub.
        System.exit(0);
        finish();
      }
    }
  }

  public static class Activity_T extends ProxyActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "2e8ef4f81f61f07175b6fd1b607207bf");
      if (result != null) {
        return (String) result.result;
      }
      return super.getPluginPkgName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Activity_T verifies exactly as Activity does.
      if (!AppSignatureVerifier.verify(this)) {
        System.exit(0);
        finish();
      }
    }
  }

  public static class AppCompat_T extends ProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "f0fa36959eb8d90e9086135dc019c878");
      if (result != null) {
        return (String) result.result;
      }
      return super.getPluginPkgName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (!AppSignatureVerifier.verify(this)) {
        System.exit(0);
        finish();
      }
    }
  }

  /**
   * Same body as AppCompat_T; only the class name and patch identifier differ.
   */
  public static class AppCompat_Portrait extends ProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "c680071b484d42719a94854ed7b7618f");
      if (result != null) {
        return (String) result.result;
      }
      return super.getPluginPkgName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Verification matches the other AppCompat stubs.
      if (!AppSignatureVerifier.verify(this)) {
        System.exit(0);
        finish();
      }
    }
  }
}
