/*
 * Declares launchable proxy activities bound to the plugin "gbsdk.plugin.datalink". Two
 * package-private bases extend Zeus's GenerateProxyActivity and GenerateProxyAppCompatActivity and
 * return that literal name. Seven public stubs inherit the name, with a Robust patch hook checked
 * first. Each stub verifies the app signature after the base onCreate and ends the process if the
 * check fails. Activity and Activity_T sit on ProxyActivity. AppCompat, AppCompat_T and the three
 * AppCompat_T_Single variants sit on ProxyAppCompatActivity, and their bodies differ only in class
 * name and patch identifier.
 */
package com.bytedance.ttgame.tob.packer.datalink;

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
      // The name is written as a literal here rather than read from BuildConfig.
      return "gbsdk.plugin.datalink";
    }
  }

  static class ProxyAppCompatActivity extends GenerateProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      // Must stay equal to ProxyActivity's value, because together the two bases supply the name
      // to every stub in this file.
      return "gbsdk.plugin.datalink";
    }
  }

  public static class Activity extends ProxyActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "c36ad9e12b304d1ff72fdfd41f2251cc");
      // A null patch result falls through to the base class literal.
      if (result != null) {
        return (String) result.result;
      }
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
          "62565a1b95a8fdf23b33ff4ad811cb3a");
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
          "de1366a7c197a04e3225dc9afd2fb0ea");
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
          "c990b90c4387a174d65cfb25f9d9141e");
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

  /**
   * Same body as AppCompat_T; only the class name and patch identifier differ.
   */
  public static class AppCompat_T_SingleInstanceActivity extends ProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "942b8d62b0980ec88a796e8129225102");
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

  /**
   * Same body as AppCompat_T; only the class name and patch identifier differ.
   */
  public static class AppCompat_T_SingleTaskActivity extends ProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "a6a8956597e89969f2dced1dabe735e2");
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
  public static class AppCompat_T_SingleTopActivity extends ProxyAppCompatActivity {
    public static ChangeQuickRedirect changeQuickRedirect;

    @Override
    public String getPluginPkgName() {
      PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
          "117b94b0fc64075ab0aa146526f3d7ca");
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
