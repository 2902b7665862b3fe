/*
 * Holds a CloudMessageManager built from the init config and starts its first fetch 5 seconds
 * after construction. Vlog uploads are forwarded to VlogUploader with the config's aid. fetchCloud
 * runs a CloudMessageManager$3 task on the manager's executor, so it returns before the fetch
 * finishes.
 */
package com.taltalor.sdk.cloudmessage;

import android.os.Handler;

import com.monitor.cloudmessage.config.SDKCloudInitConfig;

import gbsdk.common.host.VlogUploadCallback;
import gbsdk.common.host.VlogUploader;
import gbsdk.common.host.CloudMessageManager;
import gbsdk.common.host.CloudMessageManager$3;

public class SDKCloud {
      private SDKCloudInitConfig config;

      private CloudMessageManager cloudMessageManager;

      /**
       * new Handler() binds to the calling thread's Looper, so the constructor must run on a
       * thread that has one, or Handler throws.
       */
      public SDKCloud(SDKCloudInitConfig config) {
            this.config = config;
            this.cloudMessageManager = new CloudMessageManager(this.config);
            // First fetch runs 5 seconds after creation
            new Handler().postDelayed(new Runnable() {
                  @Override
                  public final void run() {
                        SDKCloud.this.fetchCloud();
                  }
            }, 5000);
      }

      public CloudMessageManager getCloudMessageManager() {
            return cloudMessageManager;
      }

      public void fetchCloud() {
            CloudMessageManager$3 task = new CloudMessageManager$3(cloudMessageManager);
            cloudMessageManager.executor.execute(task);
      }

      public void uploadVlog(long startTime, long endTime) {
            // Passes a null callback and is otherwise the same as the three-argument form.
            VlogUploader.upload(startTime, endTime, null, config.getAid());
      }

      public void uploadVlog(long startTime, long endTime, VlogUploadCallback callback) {
            VlogUploader.upload(startTime, endTime, callback, config.getAid());
      }
}
