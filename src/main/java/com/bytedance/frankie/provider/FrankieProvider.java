package com.bytedance.frankie.provider;

import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.bytedance.frankie.Frankie;

import gbsdk.common.host.HotfixSoManager;
import gbsdk.common.host.ProcessNameUtils;

/**
 * Provider used only through call(); the CRUD methods are inert. query, getType and insert return
 * null, while delete and update return 0.
 */
public class FrankieProvider extends ContentProvider {
      public FrankieProvider() {
      }

      @Override
      public void attachInfo(android.content.Context context, android.content.pm.ProviderInfo info) {
            super.attachInfo(context, info);
      }

      @Override
      public android.database.Cursor query(android.net.Uri uri, java.lang.String[] projection, java.lang.String selection, java.lang.String[] selectionArgs, java.lang.String sortOrder) {
            return null;
      }

      @Override
      public java.lang.String getType(android.net.Uri uri) {
            return null;
      }

      @Override
      public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
      }

      @Override
      public int delete(android.net.Uri uri, java.lang.String selection, java.lang.String[] selectionArgs) {
            return 0;
      }

      @Override
      public int update(android.net.Uri uri, android.content.ContentValues values, java.lang.String selection, java.lang.String[] selectionArgs) {
            return 0;
      }

      @Override
      public boolean onCreate() {
            return false;
      }

      /**
       * Dispatches on the method name. Only "query" and "query_so_patch_info" return a Bundle.
       * "notify", "clear" and any unknown name return null.
       */
      @Override
      public android.os.Bundle call(java.lang.String method, java.lang.String arg, android.os.Bundle extras) {
            Log.d("Frankie", "FrankieProvider call:" + method + ", processName:" + ProcessNameUtils.getCurrentProcessName());
            if ("query".equals(method)) {
                  return this.queryPatchInfo();
            } else if ("notify".equals(method)) {
                  this.notifySubProcess();
            } else if ("clear".equals(method)) {
                  this.clearSpForCrash();
            } else if ("query_so_patch_info".equals(method)) {
                  return this.querySoPatchInfo(arg);
            }
            return null;
      }

      /**
       * Returns null until the main process has set up the Frankie config, so callers must handle
       * null as "not ready yet".
       */
      private android.os.Bundle querySoPatchInfo(java.lang.String name) {
            if (com.bytedance.frankie.Frankie.getInstance().getFrankieConfig() == null) {
                  Log.e("Frankie", "querySoPatchInfo, main process not ready");
                  return null;
            }
            android.os.Bundle patchInfo = new android.os.Bundle();
            HotfixSoManager hotFixSoManager = HotfixSoManager.getInstance();
            java.lang.String soPatchInfo = hotFixSoManager.getSoPatchInfo(name);
            patchInfo.putString("sp_hotfix_so", soPatchInfo);
            return patchInfo;
      }

      /**
       * Returns null while the config is missing. Otherwise it returns "patch_sdk_key" from the
       * preferences file named after the patch dir, with "" when the key is unset.
       */
      private android.os.Bundle queryPatchInfo() {
            com.bytedance.frankie.Frankie instance = com.bytedance.frankie.Frankie.getInstance();
            if (instance.getFrankieConfig() == null) {
                  Log.e("Frankie", "main process not ready, please wait main process notify!");
                  return null;
            }
            android.os.Bundle patchInfo = new android.os.Bundle();
            Context context = getContext();
            java.lang.String patchDirName = Frankie.getInstance().getFrankieConfig().getPatchDirName();
            SharedPreferences sp = context.getSharedPreferences(patchDirName, 0);
            java.lang.String patchKey = sp.getString("patch_sdk_key", "");
            patchInfo.putString("patch_sdk_key", patchKey);
            return patchInfo;
      }

      private void notifySubProcess() {
            try {
                  Uri uri = Uri.parse("content://" + getContext().getPackageName() + ".frankie");
                  getContext().getContentResolver().notifyChange(uri, null);
            } catch (java.lang.Exception e) {
                  android.util.Log.e("Frankie", "notifySubProcess failed! " + android.util.Log.getStackTraceString(e));
            }
      }

      /**
       * Like the query paths, this does nothing until the main process has set up the Frankie
       * config. commit() writes synchronously before returning.
       */
      private void clearSpForCrash() {
            if (Frankie.getInstance().getFrankieConfig() == null) {
                  Log.e("Frankie", "clearSpForCrash, main process not ready");
                  return;
            }
            Context context = getContext();
            java.lang.String patchDirName = Frankie.getInstance().getFrankieConfig().getPatchDirName();
            SharedPreferences sp = context.getSharedPreferences(patchDirName, 0);
            SharedPreferences.Editor spEditor = sp.edit();
            // The key is set to "" rather than removed, so later reads see the same value as an
            // unset key.
            spEditor.putString("patch_sdk_key", "");
            spEditor.commit();
      }
}
