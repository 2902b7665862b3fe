/*
 * Declares launchable proxy activities bound to the plugin named by BuildConfig.PLUGIN_PKG_NAME.
 * Two package-private bases extend Zeus's GenerateProxyActivity and GenerateProxyAppCompatActivity
 * and return that name. The public nested classes inherit the name but first route
 * getPluginPkgName through a Robust patch hook. After the base onCreate, each public class checks
 * the app signature and ends the process if the check fails. Activity and Activity_T share one
 * base, and AppCompat and AppCompat_T share the other; within each pair, the bodies differ only in
 * the patch identifier.
 */
package com.bytedance.ttgame.tob.packer.common;

import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.activity.GenerateProxyActivity;
import com.volcengine.zeus.activity.GenerateProxyAppCompatActivity;

import np.AppSignatureVerifier;

/**
 * The outer class only groups the nested activities and has no members of its own.
 */
@SuppressWarnings("unused")
public class StubActivity {

  static class ProxyActivity extends GenerateProxyActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      // Resolves to "gbsdk.plugin.common", which every stub in this file reaches through
      // super.getPluginPkgName().
      return BuildConfig.PLUGIN_PKG_NAME;
    }
  }

  static class ProxyAppCompatActivity extends GenerateProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      return BuildConfig.PLUGIN_PKG_NAME;
    }
  }

  public static class Activity extends ProxyActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "af13c93efafe516c8a562f465325e4ce");
      // With no Robust patch installed, the result is null and the name comes from the base class.
      if (result != null) {
        return (String) result.result;
      }
      return super.getPluginPkgName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // The base onCreate runs before verification. The check repeats on every creation, including
      // recreation from a saved state.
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
          "1bb5811eeb899ea75d43e329a49901db");
      if (result != null) {
        return (String) result.result;
      }
      return super.getPluginPkgName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Same check as in Activity, applied to the AppCompat-based stub.
      if (!AppSignatureVerifier.verify(this)) {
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
          "6e603d5ce57002293603eb361efbdaa7");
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
          "2c590c1bdbb5653eb27686c683975855");
      if (result != null) {
        return (String) result.result;
      }
      return super.getPluginPkgName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // AppCompat_T verifies exactly as AppCompat does.
      if (!AppSignatureVerifier.verify(this)) {
        System.exit(0);
        finish();
      }
    }
  }
}
