/*
 * Serves hot-patch state to other processes through ContentProvider.call; the table operations all
 * return null or 0. The method string picks one action: read the stored patch key, read so-patch
 * info for a name, clear the stored key, or broadcast a change on the package's ".frankie" URI.
 * The two reads and the clear depend on Frankie's config being set, because its patch directory
 * name is also the SharedPreferences file name. Until then they log and return without data.
 */
package com.bytedance.frankie.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.frankie.Frankie;

import gbsdk.common.host.HotfixSoManager;
import gbsdk.common.host.ProcessNameUtils;

public class FrankieProvider extends ContentProvider {
      public FrankieProvider() {
      }

      @Override
      public void attachInfo(Context context, ProviderInfo info) {
            super.attachInfo(context, info);
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
      }

      @Override
      public String getType(Uri uri) {
            return null;
      }

      @Override
      public Uri insert(Uri uri, ContentValues values) {
            return null;
      }

      @Override
      public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
      }

      @Override
      public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
      }

      @Override
      public boolean onCreate() {
            return false;
      }

      @Override
      public Bundle call(String method, String arg, Bundle extras) {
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

      private Bundle querySoPatchInfo(String name) {
            // A missing config means the main process has not set up patching yet, so there is
            // nothing to answer with. The caller gets null, and the arg from call() reaches
            // HotfixSoManager unchanged, null included.
            if (Frankie.getInstance().getFrankieConfig() == null) {
                  Log.e("Frankie", "querySoPatchInfo, main process not ready");
                  return null;
            }
            Bundle patchInfo = new Bundle();
            patchInfo.putString("sp_hotfix_so", HotfixSoManager.getInstance().getSoPatchInfo(name));
            return patchInfo;
      }

      private Bundle queryPatchInfo() {
            if (Frankie.getInstance().getFrankieConfig() == null) {
                  Log.e("Frankie", "main process not ready, please wait main process notify!");
                  return null;
            }
            Bundle patchInfo = new Bundle();
            Context context = getContext();
            String patchDirName = Frankie.getInstance().getFrankieConfig().getPatchDirName();
            // The preferences file is named after the patch directory, so this read and
            // clearSpForCrash use the same file and key.
            SharedPreferences sp = context.getSharedPreferences(patchDirName, Context.MODE_PRIVATE);
            // Defaults to an empty string when no key has been stored.
            String patchKey = sp.getString("patch_sdk_key", "");
            patchInfo.putString("patch_sdk_key", patchKey);
            return patchInfo;
      }

      private void notifySubProcess() {
            try {
                  // The authority is the package name plus ".frankie", e.g.
                  // "com.example.game.frankie". Passing null as the observer leaves no registered
                  // observer on this URI out of the notification.
                  Uri uri = Uri.parse("content://" + getContext().getPackageName() + ".frankie");
                  getContext().getContentResolver().notifyChange(uri, null);
            } catch (Exception e) {
                  Log.e("Frankie", "notifySubProcess failed! " + Log.getStackTraceString(e));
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
            String patchDirName = Frankie.getInstance().getFrankieConfig().getPatchDirName();
            SharedPreferences sp = context.getSharedPreferences(patchDirName, Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sp.edit();
            // Writes an empty string instead of removing the key, and queryPatchInfo returns that
            // just as it would for a missing key.
            spEditor.putString("patch_sdk_key", "");
            spEditor.commit();
      }
}
