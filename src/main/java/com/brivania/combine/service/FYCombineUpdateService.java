/*
 * Fetches the forced-update configuration from the server and, depending on the returned mode,
 * shows an update dialog: in-app download and install, opening a browser link, or opening an app
 * store. request posts signed parameters through volley, getResponse turns the reply into a
 * status-coded FYCombineResponse, and resultUpdateAction parses its data into the shared info
 * field before controllerUpdateService picks the dialog. In in-app mode DownloadHelper reports
 * progress through FIRST_ACTION broadcasts, which a dynamically registered receiver turns into
 * progress updates, an optional CRC check and installation. The fields info, downLoadFile,
 * progressDialog and downReceiver are shared across these callbacks, so info must be parsed and
 * downLoadFile set before any dialog button runs. When no upgrade is needed, the server status is
 * not 0, or a non-forced dialog is dismissed, setCallBack reports status 0 so the caller can carry
 * on.
 */
package com.brivania.combine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.brivania.combine.FYCombine;
import com.brivania.combine.manager.FYCombineConfigManager;
import com.brivania.combine.manager.FYCombineURLManager;
import com.brivania.combine.model.FYCombineResponse;
import com.brivania.combine.model.FYCombineUpdateInfo;
import com.brivania.core.base.FYAPP;
import com.brivania.core.download.DownloadHelper;
import com.brivania.core.download.bean.FileInfo;
import com.brivania.core.download.db.DbHolder;
import com.brivania.core.factory.GsonFactory;
import com.brivania.core.gson.Gson;
import com.brivania.core.manager.FYCoreConfigManager;
import com.brivania.core.utils.FYBaseToast;
import com.brivania.core.utils.FYDeviceInfo;
import com.brivania.core.utils.FYDrawableUtil;
import com.brivania.core.utils.FYFileCRCTask;
import com.brivania.core.utils.FYFileDeleteDownFileTask;
import com.brivania.core.utils.FYFileUtil;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYMD5Utils;
import com.brivania.core.utils.FYRegexUtils;
import com.brivania.core.utils.FYSignUtils;
import com.brivania.core.utils.FYStorageUtils;
import com.brivania.core.utils.FYStringUtils;
import com.brivania.core.utils.FYURLUtils;
import com.brivania.core.volley.FYVolley;
import com.brivania.core.widget.FYProgressBarDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FYCombineUpdateService implements FYCombineService<FYCombineResponse>{
    /**
     * Broadcast action attached to every download task here and the only action the receiver's
     * filter accepts, so progress intents for the update APK arrive with it.
     */
    private static final String FIRST_ACTION = "download_helper_first_action";//第一种模式的下载

    /**
     * Storage key under which setDownLoadListFile keeps the ids of finished downloads;
     * deleteDownLoaclFile reads it back to remove them once the server says no upgrade is needed.
     */
    private static final String LOCAL_DOWN_INFO = "LOCAL_DOWN_INFO";

    /**
     * Set when request starts and cleared when its response arrives; startRequest drops any
     * scheduling attempt while it is true.
     */
    private boolean isExecuting;

    /**
     * Registered on the package installer after an install is launched; only onActiveChanged acts,
     * setting isInstall when a session becomes active.
     */
    private PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {
        @Override
        public void onCreated(int sessionId) {

        }

        @Override
        public void onBadgingChanged(int sessionId) {

        }

        @Override
        public void onActiveChanged(int sessionId, boolean active) {
            if (active){
                isInstall = true;
            }
        }

        @Override
        public void onProgressChanged(int sessionId, float progress) {

        }

        @Override
        public void onFinished(int sessionId, boolean success) {

        }
    };

    private boolean isInstall;

    /**
     * The dialog most recently built by one of the update-service methods; installApk and
     * calculateCRC update whichever dialog this field holds at that moment.
     */
    private FYProgressBarDialog progressDialog;

    /**
     * Target APK, down/<package>_<target version>.apk under the app files directory; set in
     * controllerUpdateService and again in appUpdateService, then used by the download task, the
     * CRC check and installation.
     */
    private File downLoadFile;//存储的downLoad File 文件

    private File dir;

    /**
     * Internal files directory of the application; its "down" subfolder holds the downloaded APKs.
     */
    private File fileDir = FYAPP.getInstance().getApplication().getFilesDir();

    /**
     * Downloaded megabytes at the previous progress broadcast; downFileLoading subtracts it from
     * the current amount to show a speed, then stores the current amount here.
     */
    private float tempDownSize = 0;//上一次下载的大小

    private String fileDirName = "down";//文件夹目录名字

    /**
     * Becomes true after the first matching CRC; from then on the CRC callback skips the
     * comparison and installs directly.
     */
    private boolean isCalculateCRC;//是否已经校验过crc文件

    /**
     * Created lazily by the two download-list helpers below.
     */
    private FYStorageUtils storageUtils;

    private FYVolley volley = new FYVolley(0);

    /**
     * Bound to the looper of the thread that constructs this service; retries are posted to it
     * after delay milliseconds.
     */
    private Handler handler = new Handler();

    /**
     * Retry wait in milliseconds, 1000 by default; upDelay raises it as failures accumulate and
     * resetDelay restores it.
     */
    private int delay = 1000;

    /**
     * Consecutive transport failures since the last successful request; drives the backoff in
     * upDelay.
     */
    private int failureTimes = 0;

    private DbHolder dbHolder;

    /**
     * Non-null exactly while the receiver is registered on the application context; every
     * unregister path also sets it back to null.
     */
    private BroadcastReceiver downReceiver;

    private Gson gson = GsonFactory.getSingletonGson();

    /**
     * Supplies the "theme_color" extra used to tint every dialog.
     */
    private FYCombineConfigManager combineConfig = FYCombineConfigManager.getInstance();

    /**
     * APK file name handed to the install dialog; filled in by controllerUpdateService for mode 1.
     */
    private String apkName = "";//默认

    /**
     * Update configuration from the last successful response; starts as an empty object and is
     * replaced by resultUpdateAction when parsing succeeds.
     */
    private FYCombineUpdateInfo info = new FYCombineUpdateInfo();

    /**
     * Result callback for callers; in this class the listener only ever receives a fresh response
     * whose status is 0, sent by setCallBack.
     */
    public interface FYCombineUpdateListener{
        void response(FYCombineResponse info);
    }

//============================重写FYCombineService的方法==============================

    @Override
    public Map getParams(FYCombineResponse info, String specialParams) {
        // The installed app's version name is reported as game_version so the server can decide
        // whether this build must upgrade.
        String gameVersion = FYFileUtil.getAppVersionName(FYAPP.getInstance().getApplication());

        Map<String, String> params = new HashMap<>();
        params.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        params.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        params.put("sign_type", "md5");
        params.put("game_version", gameVersion);
        params.put("sdk_version", FYCombine.getInstance().version());
        params.put("device_id", FYDeviceInfo.getDeviceUUID());

        // The signature is computed before "sign" is inserted, so it covers exactly the six
        // entries above, keyed with the app key from the core config.
        String sign = FYSignUtils.sign(params, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        params.put("sign", sign);
        return params;
    }
    @Override
    public String getURL() {
        return FYCombineURLManager.getInstance().getBaseURL() + "/open/package/getForceUpdateConfig";
    }

    /**
     * Maps the raw reply to a status: 8001 for a failed request, an empty body or JSON that is
     * missing or empty; -1 with the server message when the JSON status is not 0, a missing status
     * counting as -1; -1 with the whole body when data is missing or empty; otherwise 0 with the
     * data object stored under "data".
     */
    @Override
    public FYCombineResponse getResponse(boolean isSuccess, String response) {
        FYCombineResponse highResponse = new FYCombineResponse();
        if (!isSuccess) {
            highResponse.setStatus(8001);
            return highResponse;
        }
        if (FYStringUtils.isEmpty(response)) {
            highResponse.setStatus(8001);
            return highResponse;
        }

        JSONObject json = FYJSONUtils.jsonToJSONObject(response);
        if (json == null || json.length() == 0) {
            highResponse.setStatus(8001);
            return highResponse;
        }

        int status = json.optInt("status", -1);
        if (status != 0) {
            highResponse.setStatus(-1);
            highResponse.setExtraMessage("" + json.optString("message", ""));
            highResponse.setMessage("" + json.optString("message", ""));
            return highResponse;
        }
        JSONObject data = json.optJSONObject("data");
        // Example: {"status":0,"data":{}} passes the status check but lands here, because the data
        // object has length 0, and yields status -1.
        if (data == null || data.length() == 0) {//data是null，表示接口访问失败了
            highResponse.setStatus(-1);
            highResponse.setMessage(response);
            return highResponse;
        }
        highResponse.setStatus(0);
        highResponse.setDataValue("data", data);
        return highResponse;
    }

    /**
     * 发起请求
     * @param listener
     */
    private void startRequest(FYCombineUpdateListener listener) {
        // Drops the call while a request is in flight; otherwise the request runs on the handler
        // after the current delay, so an early retry waits one second.
        if (isExecuting) {
            return;
        }
        //延迟发送，
        handler.postDelayed(new Runnable() {
            public void run() {
                request(listener);
            }
        }, delay);
    }


    /**
     * Posts the signed parameters to the update URL and reports timing, parameters, network codes
     * and response to LogService. A transport success resets the backoff and moves on to status
     * handling; a transport failure raises the backoff and schedules another attempt, so the
     * listener hears nothing until some request succeeds.
     */
    public void request(final FYCombineUpdateListener listener) {
        isExecuting = true;
        final String url = getURL();
        final long clientStartTime = System.currentTimeMillis();
        final Map map = getParams(new FYCombineResponse(),"");
        volley.request(url, map, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String response, Map netCode) {
                final long clientEndTime = System.currentTimeMillis();
                // Re-serialises the same map that was posted so the report shows exactly what the
                // server received.
                String params = FYURLUtils.mapToURLParam(map);
                LogService.init().eventId("2001").desc(url).chain("pay")
                        .addExtra("params", params)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(clientStartTime))
                        .addExtra("endTime", String.valueOf(clientEndTime))
                        .addExtra("duration", String.valueOf(clientEndTime - clientStartTime))
                        .addNetCodeExtra(netCode)
                        .addJsonExtra("response", response)
                        .netWorkReport();

                // Cleared before branching so the retry scheduled by startRequest below is not
                // rejected by its own in-flight guard.
                isExecuting = false;
                if (isSuccess) {
                    //请求成功，直接回调
                    resetDelay();
                    FYCombineResponse info = getResponse(isSuccess, response);
                    // Any non-zero status from getResponse, whether a server error or empty data,
                    // lets the caller continue without an update.
                    if (info.getStatus() == 0) {//版本更新回调
                        resultUpdateAction(info,listener);
                    } else {
                        setCallBack(listener);
                    }
                } else {
                    upDelay();//请求失败，增加延时
                    //继续请求，直到获取数据
                    startRequest(listener);
                }
            }
        });
    }

    /**
     * Backoff by failure count: up to 10 failures keep 1 s, 11 to 20 give 20 s, 21 to 30 give 30
     * s, and 31 or more give 40 s. The count rises before the checks, so the 11th failure is the
     * first to wait 20 000 ms.
     */
    private void upDelay() {
        failureTimes += 1;
        if (failureTimes > 10) {
            delay = 20 * 1000;
        }
        if (failureTimes > 20) {
            delay = 30 * 1000;
        }
        if (failureTimes > 30) {
            delay = 40 * 1000;
        }
    }

    /**
     * Called on every transport success, so one good response returns the wait to one second.
     */
    private void resetDelay() {
        failureTimes = 0;
        delay = 1000;
    }


    /**
     * 结果处理
     */
    private void resultUpdateAction(FYCombineResponse info, FYCombineUpdateListener listener) {

        // Serialises the stored data object back to JSON text and parses it into info; a parse
        // exception is swallowed and leaves the previous info in place.
        if (info.getStatus() == 0) {
            Object data = info.getDataValue("data");
            String infoData = String.valueOf(data);
            try {
                this.info = gson.fromJson(infoData,FYCombineUpdateInfo.class);
            }catch (Exception e){

            }

            controllerUpdateService(listener);
        }
    }

    /**
     * Chooses the path from info: no upgrade needed means continue and delete earlier downloads;
     * mode 1 means in-app download; mode 2 means browser; any other mode value goes to the store
     * dialog.
     */
    private void controllerUpdateService(FYCombineUpdateListener listener) {
        // A null info lets the caller continue as if no update were needed.
        if (info == null){
            setCallBack(listener);
            return;
        }
        //判断是否需要更新
        if (!info.isNeed_upgrade()){//不需要更新，直接pass
            LogService.init().eventId("10005").desc("更新业务-版本无需更新").report();
            setCallBack(listener);
            // Earlier finished downloads are deleted only once the server reports no upgrade, so
            // an APK still waiting to be installed survives between launches; the listener has
            // already been told to continue.
            deleteDownLoaclFile();
            return;
        }

        //更新弹窗
        if (info.getForce_update_mode() == 1){//app自身下载更新
            //文件夹和文件名称重新变更
            String currentTargetVersion = info.getTarget_version();
            String packageName = FYAPP.getInstance().getTopActivity().getPackageName();
            // Example: package com.example.game with target version 2.1 gives
            // com.example.game_2.1.apk, so each target version gets its own file in the down
            // folder.
            String currentUpateApkName = packageName + "_" + currentTargetVersion + ".apk";
            apkName = currentUpateApkName;

            info.getSource_url();

            dir = FYFileUtil.createDir(fileDir,"down");
            downLoadFile = new File(dir, currentUpateApkName);
            // The download record is looked up by getDownloadTaskId, the MD5 of the file etag, so
            // a new etag finds no record and leads to the download dialog.
            dbHolder = new DbHolder(FYAPP.getInstance().getApplication());
            String fileId = getDownloadTaskId();
            FileInfo localFileInfo = dbHolder.getFileInfo(fileId);

            if (localFileInfo != null){

                // Only a record with status 46, complete, opens the install dialog; partial or
                // failed records open the download dialog, whose continue button submits the task
                // again.
                if (localFileInfo.getDownloadStatus() == 46){//文件已下载完成
                    appInstallUpdateService(listener);//已经下载完成的弹窗
                }else {
                    appUpdateService(listener);//直接app自身下载更新弹窗
                }

            }else {
                appUpdateService(listener);//直接app自身下载更新弹窗
            }

        }else if (info.getForce_update_mode() == 2){//浏览器下载更新
            browserUpdateService(listener);

        }else {//商店更新
            storeUpdateService(listener);

        }
    }

    /**
     * Always reports status 0: the listener learns only that it may proceed, never which branch
     * was taken.
     */
    private void setCallBack(FYCombineUpdateListener listener){
        FYCombineResponse response = new FYCombineResponse();
        response.setStatus(0);
        listener.response(response);
    }


    //=======================================================================================
    //app下载更新的方法


    private void appInstallUpdateService(FYCombineUpdateListener listener) {

        // Install dialog for an APK already marked complete: the progress bar starts hidden, and
        // continue installs the existing file, after a CRC check when enabled, or, if the file has
        // gone, starts a fresh download and turns the dialog into a progress view.
        LogService.init().eventId("10005").desc("更新业务-安装弹窗").report();
        //模式1：点击安装
        progressDialog = new FYProgressBarDialog();
        progressDialog.setTitleSize(16);
        progressDialog.setTitleColor("#ff333333");

        // A theme color that fails the color check falls back to a fixed blue, so
        // Color.parseColor, which throws on unknown input, gets a valid string.
        String themeColorStr = combineConfig.getCombineExtra("theme_color");
        if (!FYRegexUtils.isColor(themeColorStr)) {
            themeColorStr = "#1D67FA";
        }
        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(themeColorStr));

        String contentStr = FYStringUtils.isEmpty(info.getInfo()) ? "发现新版本，请尽快更新" : info.getInfo();

        progressDialog.setTitleStr("提示");
        progressDialog.setContentLeft(false);
        progressDialog.setContentStr(contentStr);
        progressDialog.setSureStr("一键安装");
        progressDialog.setSureColor(themeColorStr);

        // A forced update offers only exiting the game as the alternative; otherwise cancel
        // postpones the update.
        if (info.isIs_force_update()) {//是否可以取消
            progressDialog.setCancelStr("退出游戏");
        } else {
            progressDialog.setCancelStr("下次再说");
        }
        progressDialog.setProgressBarHide(true);
        progressDialog.setProgressBarColor(themeColorStr);
        progressDialog.setFileDirName(fileDirName);
        progressDialog.setFileName(apkName);
        progressDialog.setContent4Str("(新版本已准备就绪)");
        progressDialog.setSureDrawable(sureDrawable);
        progressDialog.setOnContinueCancelClick(new FYProgressBarDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String fileName) {

                // Depends on controllerUpdateService having set downLoadFile; with no file object
                // the click does nothing.
                if (downLoadFile != null) {
                    if (downLoadFile.exists()) {//文件存在
                        if (getEnableCRC()) {//开启了crc校验，就进行文件crc校验
                            calculateCRC(downLoadFile);
                        } else {//没有开启crc，就直接安装
                            installExistApk(downLoadFile);
                        }

                    } else {
                        //下载地址
                        String downUrl = info.getSource_url();
                        if (FYStringUtils.isEmpty(downUrl)) { //下载地址为空，直接返回
                            FYBaseToast.show("下载地址为空");
                            return;
                        }

                        FYLog.d("开始调用下载");
                        // FIRST_ACTION is passed with the task so its progress broadcasts match
                        // the filter of the receiver registered just below.
                        DownloadHelper.getInstance()
                                .addTask(downUrl, downLoadFile, info.getFile_etag(), FIRST_ACTION)
                                .submit(FYAPP.getInstance().getTopActivity());

                        // At most one receiver is registered at a time; a repeated click while it
                        // is still registered reuses it. From Android 13 it is registered as not
                        // exported, so broadcasts from other apps cannot reach it.
                        if (downReceiver == null) {

                            createDownReceiver(progressDialog);
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(FIRST_ACTION);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                FYAPP.getInstance().getApplication().registerReceiver(downReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                FYAPP.getInstance().getApplication().registerReceiver(downReceiver, intentFilter);
                            }
                        }

                        // Hides both buttons during the download; downFileComplete,
                        // calculateCRCFail or downFileFail show them again.
                        progressDialog.showCancelBtn(false);
                        progressDialog.showSureBtn(false);
                        progressDialog.changeContentStr("更新包下载中...");
                        progressDialog.changeContentLeft(true);
                        progressDialog.showContent4(false);
                        progressDialog.showProgressBar(true);
                    }
                }

            }

            @Override
            public void onCancelClicked(String fileName) {

                // Forced update: cancel finishes the top activity and ends the process, so the
                // listener is never called.
                if (info.isIs_force_update()) {//是否强制更新
                    //强制，取消就直接退出游戏
                    FYAPP.getInstance().getTopActivity().finish();
                    System.exit(0);

                } else {
                    // Unregisters the download receiver before continuing so later download
                    // broadcasts do not drive the dismissed dialog.
                    if (downReceiver != null) {
                        FYAPP.getInstance().getApplication().unregisterReceiver(downReceiver);
                        downReceiver = null;
                    }
                    setCallBack(listener);
                }

            }

            @Override
            public void onChange(String text) {

            }
        });

        // If showing the dialog throws, the caller continues as if no update were needed.
        try {
            progressDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
        } catch (Exception e) {
            setCallBack(listener);
        }

    }

    private void appUpdateService(FYCombineUpdateListener listener) {
        // Download dialog: on continue it re-checks the download database and the file, installs
        // directly when both show a complete APK, and otherwise starts the download; the source
        // URL is captured once when the dialog is built.
        LogService.init().eventId("10005").desc("更新业务-内置下载弹窗").report();

        String themeColorStr = combineConfig.getCombineExtra("theme_color");
        String packageName = FYAPP.getInstance().getTopActivity().getPackageName();
        // Recomputes the same name and file as controllerUpdateService so downLoadFile points at
        // this target version.
        String fileName = packageName + "_" + info.getTarget_version() + ".apk";

        dir = FYFileUtil.createDir(fileDir,"down");
        downLoadFile = new File(dir, fileName);

        if (!FYRegexUtils.isColor(themeColorStr)) {
            themeColorStr = "#1D67FA";
        }
        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(themeColorStr));
        Drawable cancelDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));

        String contentStr = FYStringUtils.isEmpty(info.getInfo()) ? "发现新版本，请尽快更新" : info.getInfo();
        final String url = info.getSource_url();

        progressDialog = new FYProgressBarDialog();
        progressDialog.setTitleSize(16);
        progressDialog.setTitleColor("#ff333333");

        progressDialog.setSureDrawable(sureDrawable);
        progressDialog.setTitleStr("提示");
        progressDialog.setContentLeft(false);
        progressDialog.setContentStr(contentStr);
        progressDialog.setSureStr("立即更新");
        progressDialog.setSureColor(themeColorStr);

        if (info.isIs_force_update()) {//强制更新时取消按钮为退出游戏
            progressDialog.setCancelStr("退出游戏");
        } else {
            progressDialog.setCancelStr("下次再说");
        }
        progressDialog.setProgressBarHide(true);
        progressDialog.setProgressBarColor(themeColorStr);
        progressDialog.setFileDirName("down");
        progressDialog.setFileName(fileName);
        progressDialog.setType("down");
        progressDialog.setUrl(url);
        progressDialog.setCanceldrawabe(cancelDrawable);

        progressDialog.setOnContinueCancelClick(new FYProgressBarDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String fileName) {

                // The record is read at click time, not when the dialog is built, so a download
                // finished since the dialog opened is installed instead of fetched again.
                dbHolder = new DbHolder(FYAPP.getInstance().getApplication());
                String fileId = getDownloadTaskId();
                FileInfo localFileInfo = dbHolder.getFileInfo(fileId);

                // All three checks are needed: a complete record whose file has been deleted, for
                // example after a CRC mismatch, falls through to a new download.
                if (localFileInfo != null && localFileInfo.getDownloadStatus() == 46 && downLoadFile.exists()){//文件已下载完成且仍在

                    if (getEnableCRC()) {//开启了crc校验，就进行文件crc校验
                        calculateCRC(downLoadFile);
                        return;
                    }

                    installApk(downLoadFile);//安装数据

                    return;
                }

                //下载地址
                if (FYStringUtils.isEmpty(url)) { //下载地址为空，直接返回
                    FYBaseToast.show("下载地址为空");
                    return;
                }

                FYLog.d("开始调用下载");
                DownloadHelper.getInstance()
                        .addTask(url, downLoadFile, info.getFile_etag(), FIRST_ACTION)
                        .submit(FYAPP.getInstance().getTopActivity());

                // Same single-registration rule as in the install dialog; the receiver is bound to
                // this dialog instance.
                if (downReceiver == null) {

                    createDownReceiver(progressDialog);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(FIRST_ACTION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        FYAPP.getInstance().getApplication().registerReceiver(downReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        FYAPP.getInstance().getApplication().registerReceiver(downReceiver, intentFilter);
                    }
                }

                progressDialog.showCancelBtn(false);
                progressDialog.showSureBtn(false);
                progressDialog.changeContentStr("更新包下载中...");
                progressDialog.changeContentLeft(true);
                progressDialog.showContent4(false);
                progressDialog.showProgressBar(true);
            }

            @Override
            public void onCancelClicked(String fileName) {
                //退出游戏
                if (info.isIs_force_update()) {
                    // Forced update: cancelling ends the process instead of reporting back to the
                    // listener.
                    FYAPP.getInstance().getTopActivity().finish();
                    System.exit(0);

                } else {
                    if (downReceiver != null) {
                        FYAPP.getInstance().getApplication().unregisterReceiver(downReceiver);
                        downReceiver = null;
                    }
                    setCallBack(listener);
                }

            }
            @Override
            public void onChange(String text) {
            }
        });

        progressDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

    /**
     * 商店弹窗
     */
    private void storeUpdateService(FYCombineUpdateListener listener) {
        // Store dialog: continue opens the store link through jumpStore; cancel exits the process
        // on forced updates or lets the caller continue.
        LogService.init().eventId("10005").desc("更新业务-商店更新").report();

        String themeColorStr = combineConfig.getCombineExtra("theme_color");
        String contentStr = FYStringUtils.isEmpty(info.getInfo()) ? "发现新版本，请尽快更新" : info.getInfo();

        if (!FYRegexUtils.isColor(themeColorStr)) {
            themeColorStr = "#1D67FA";
        }

        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(themeColorStr));
        Drawable cancelDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));

        progressDialog = new FYProgressBarDialog();
        progressDialog.setTitleSize(16);
        progressDialog.setTitleColor("#ff333333");

        progressDialog.setSureDrawable(sureDrawable);
        progressDialog.setTitleStr("提示");
        progressDialog.setContentLeft(false);
        progressDialog.setContentStr(contentStr);
        progressDialog.setSureStr("立即前往");
        progressDialog.setCanceldrawabe(cancelDrawable);
        progressDialog.setSureColor(themeColorStr);

        if (info.isIs_force_update()) {
            progressDialog.setCancelStr("退出游戏");
        } else {
            progressDialog.setCancelStr("下次再说");
        }
        progressDialog.setProgressBarHide(true);
        progressDialog.setProgressBarColor(themeColorStr);
        progressDialog.setFileDirName("store");
        progressDialog.setType("storeDown");

        progressDialog.changeContent4Str("");
        progressDialog.setContent4Hide(true);

        progressDialog.setOnContinueCancelClick(new FYProgressBarDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String fileName) {

                jumpStore(info);
            }

            @Override
            public void onCancelClicked(String fileName) {
                if (info.isIs_force_update()) {
                    FYAPP.getInstance().getTopActivity().finish();
                    System.exit(0);
                } else {
                    setCallBack(listener);
                }
            }

            @Override
            public void onChange(String text) {

            }
        });

        progressDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");

    }

    /**
     * 前往浏览器更新
     */
    private void browserUpdateService(FYCombineUpdateListener listener) {
        // Browser dialog: continue opens source_url; if starting it throws, source_url2 is opened
        // only when some activity resolves it, and any further failure ends in a toast asking the
        // user to update.
        LogService.init().eventId("10005").desc("更新业务-浏览器更新").report();

        String themeColorStr = combineConfig.getCombineExtra("theme_color");
        if (!FYRegexUtils.isColor(themeColorStr)) {
            themeColorStr = "#1D67FA";
        }

        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(themeColorStr));
        Drawable cancelDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));

        String contentStr = FYStringUtils.isEmpty(info.getInfo()) ? "发现新版本，请尽快更新" : info.getInfo();

        progressDialog = new FYProgressBarDialog();
        progressDialog.setTitleSize(16);
        progressDialog.setTitleColor("#ff333333");

        progressDialog.setSureDrawable(sureDrawable);
        progressDialog.setTitleStr("提示");
        progressDialog.setContentLeft(false);
        progressDialog.setContentStr(contentStr);
        progressDialog.setSureStr("立即前往");
        progressDialog.setSureColor(themeColorStr);

        if (info.isIs_force_update()) {
            progressDialog.setCancelStr("退出游戏");
        } else {
            progressDialog.setCancelStr("下次再说");
        }
        progressDialog.setProgressBarHide(true);
        progressDialog.setProgressBarColor(themeColorStr);
        progressDialog.setFileDirName("browser");
        progressDialog.setType("browserDown");
        progressDialog.setCanceldrawabe(cancelDrawable);
        progressDialog.changeContent4Str("");
        progressDialog.setContent4Hide(true);

        progressDialog.setOnContinueCancelClick(new FYProgressBarDialog.OnContinueCancelClick() {
            @Override
            public void onContinueClicked(String fileName) {
                LogService.init().eventId("10005").desc("更新业务-前往浏览器下载更新").report();
                try { //浏览器，先执行主链接地址url
                    // startActivity throws when no app handles the URI, which is what moves
                    // control to the second link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(info.getSource_url()));
                    FYAPP.getInstance().getTopActivity().startActivity(intent);

                } catch (Exception e) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(info.getSource_url2()));

                        // Resolving first means a second link no app can handle ends in a toast
                        // instead of another exception.
                        if (intent.resolveActivity(FYAPP.getInstance().getTopActivity().getPackageManager()) != null) {
                            FYAPP.getInstance().getTopActivity().startActivity(intent);
                        } else {
                            FYBaseToast.show("请更新至最新版本");
                        }

                    } catch (Exception e1) {
                        LogService.init().eventId("10005").desc("更新业务-跳转浏览器失败,提示前往应用商店更新").report();
                        FYBaseToast.show("请更新至最新版本");
                    }
                }

            }

            @Override
            public void onCancelClicked(String fileName) {
                if (info.isIs_force_update()) {
                    FYAPP.getInstance().getTopActivity().finish();
                    System.exit(0);
                } else {
                    setCallBack(listener);
                }
            }

            @Override
            public void onChange(String text) {
            }
        });
        progressDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

//====================================工具方法&广播处理==================================================
    
    /**
     * 跳商店
     *
     * @param info
     */
    private void jumpStore(FYCombineUpdateInfo info) {
        // Opens source_url, restricted to shop_package_name when one is given. Only an
        // ActivityNotFoundException, as when that store app is absent, triggers the fallback to
        // source_url2 in any app that resolves it; other exceptions are only logged.
        LogService.init().eventId("10005").desc("更新业务-前往应用商店下载更新").report();
        //应用商店链接，2次尝试
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(info.getSource_url()));  //应用商店链接
            if (!FYStringUtils.isEmpty(info.getShop_package_name())) { //指定应用商店包名

                intent.setPackage(info.getShop_package_name());
            }
            FYAPP.getInstance().getTopActivity().startActivity(intent);

        } catch (Exception e) {
            FYLog.d("exception" + e.toString());

            // The exception is matched by class name, so only that exact class takes the browser
            // fallback.
            if ("android.content.ActivityNotFoundException".equals(e.getClass().getName())) {//没有对应的应用商店，前往浏览器
                LogService.init().eventId("10005").desc("更新业务-没有对应的渠道应用商店，跳转浏览器").report();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(info.getSource_url2()));

                if (intent.resolveActivity(FYAPP.getInstance().getTopActivity().getPackageManager()) != null) {
                    FYAPP.getInstance().getTopActivity().startActivity(intent);

                } else {
                    LogService.init().eventId("10005").desc("更新业务-提示前往应用商店更新").report();
                    FYBaseToast.show("请前往应用商店更新");
                }
            }
        }
    }
    
    private void createDownReceiver(final FYProgressBarDialog dialog) {
        // Builds the receiver for FIRST_ACTION broadcasts; each carries a FileInfo under
        // "fy_core_download_extra" that first refreshes the progress view, then on status 46
        // starts the CRC check or the install and records the finished id, and on status 47
        // switches the dialog to the retry view.
        downReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent == null)//意图对象为空，直接return
                    return;
                String action = intent.getAction();
                switch (action) {
                    case FIRST_ACTION://第一个按钮任务
                        FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fy_core_download_extra");

                        downFileLoading(fileInfo, dialog);

                        // Progress is drawn before the status check, so even the final broadcast
                        // shows 100% briefly before the dialog changes to its ready or failed
                        // view.
                        if (fileInfo.getDownloadStatus() == 46) {//下载完成的标识符

                            LogService.init().eventId("10005").desc("更新业务-下载完成").report();

                            if (getEnableCRC()) {//开启了文件校验，先计算crc，校验通过后安装
                                calculateCRC(downLoadFile);

                            } else {
                                installApk(downLoadFile);//安装apk
                            }

                            // Recorded after install starts so a later check that finds no upgrade
                            // needed can delete the file through deleteDownLoaclFile.
                            setDownLoadListFile(fileInfo);//记录已下载的文件

                        } else if (fileInfo.getDownloadStatus() == 47) { //下载失败的标识符

                            if (fileInfo != null){
                                LogService.init().eventId("10005").desc("更新业务-下载失败," + fileInfo.toString()).report();
                            }
                            downFileFail(dialog);

                        }
                        break;
                }
            }
        };
    }

    /**
     *  监听安装事件
     */
    private void setInstallCallback() {
        // Creates and immediately abandons an empty install session, then registers
        // sessionCallback; unregistering first means repeated installs leave a single
        // registration. An IOException from session creation is only printed.
        PackageInstaller packageInstaller = FYAPP.getInstance().getTopActivity().getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        try {
            packageInstaller.abandonSession(packageInstaller.createSession(params));
            packageInstaller.unregisterSessionCallback(sessionCallback);
            packageInstaller.registerSessionCallback(sessionCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used after a fresh download or a passed CRC check: switches the dialog to its
     * ready-to-install view, launches the installer, drops the download receiver and registers the
     * session callback.
     */
    private void installApk(File downLoadFile) {
        //这里开始安装文件
        LogService.init().eventId("10005").desc("更新业务-开始安装").report();
        downFileComplete(progressDialog);
        FYFileUtil.installApk(downLoadFile);

        if (downReceiver != null) {
            FYAPP.getInstance().getApplication().unregisterReceiver(downReceiver);
            downReceiver = null;
        }
        setInstallCallback();//安装事件
    }

    /**
     * Install from the install dialog: unlike installApk it leaves the dialog text unchanged and
     * does nothing when the file has disappeared.
     */
    private void installExistApk(File downLoadFile) {
        LogService.init().eventId("10005").desc("更新业务-开始安装").report();
        if (downLoadFile.exists()) {
            FYFileUtil.installApk(downLoadFile);

            if (downReceiver != null) {

                FYAPP.getInstance().getApplication().unregisterReceiver(downReceiver);
                downReceiver = null;
            }
            setInstallCallback();//安装事件
        }
    }



    /**
     * 计算文件CRC,计算完成后，就行安装处理
     * @param downLoadFile
     */
    private void calculateCRC(final File downLoadFile) { //这个方法，涉及到进度条的控制。以及安装按钮的回调(不需要回调，因为在这里可以直接进行安装操作)

        // Progress counter held in an array so the anonymous callback can increment it; it grows
        // by 4 per update, and loadCRC caps only the percentage text at 100%.
        final int[] crcProgress = {0};
        new FYFileCRCTask(downLoadFile, new FYFileCRCTask.onResponse() { //计算后，应该去安装
            @Override
            public void onResponse(String localCRC) {

                String serviceCRC = info.getFile_valid_uniq();
                // Compares against file_valid_uniq only on the first check; once a match has set
                // isCalculateCRC, or when validation is off, the file is installed without
                // comparing.
                if (info != null && info.getEnable_file_valid() && !FYStringUtils.isEmpty(serviceCRC) && !isCalculateCRC) {

                    // An exact, case-sensitive string match installs; any difference deletes the
                    // file and shows the retry view.
                    if (FYStringUtils.clearNull(localCRC).equals(serviceCRC)) {//crc 文件一致，安装逻辑,进行回调
                        isCalculateCRC = true;
                        installApk(downLoadFile);

                    } else {//crc验证失败，删除文件

                        // Deleting the file makes the next continue click find no file and start a
                        // new download in either dialog.
                        if (downLoadFile != null && downLoadFile.exists()) {
                            downLoadFile.delete();
                        }
                        calculateCRCFail(progressDialog);
                        LogService.init().eventId("10005").desc("更新业务-crc不一致").addJsonExtra("localCRC", localCRC).report();
                    }
                } else {//这个按照正常流程处理
                    installApk(downLoadFile);
                }

            }

            @Override
            public void onUpResponse(String filePath) {
                //更新
                int num = crcProgress[0] += 4;
                loadCRC(num, progressDialog);
            }
        }).execute();

    }

    private void downFileComplete(FYProgressBarDialog dialog) {
        // Restores the ready-to-install view: progress, percentage and speed hidden, both buttons
        // shown, the sure button labelled for one-tap install.
        String contentStr = info != null && !FYStringUtils.isEmpty(info.getInfo())? info.getInfo() : "发现新版本，请尽快更新";
        dialog.changeContentStr(contentStr);
        dialog.changeContentLeft(false);
        dialog.changeContent2Str("");
        dialog.showContent3(false);
        dialog.showProgressBar(false);
        dialog.showCancelBtn(true);
        dialog.showSureBtn(true);
        dialog.changeContentLeft(false);
        if (info.isIs_force_update()) {//是否可以取消
            dialog.changeCancelStr("退出游戏");
        } else {
            dialog.changeCancelStr("下次再说");
        }
        dialog.changeSureStr("一键安装");
        dialog.showContent4(true);
        dialog.changeTitleStr("提示");
        dialog.changeContent4Str("(新版本已准备就绪)");
    }

    /**
     * crc 校验失败时，进行的弹窗提示修改
     * @param dialog
     */
    private void calculateCRCFail(FYProgressBarDialog dialog) {
        // Shows the damaged-file message with a retry button; the cancel label is the same for
        // forced and non-forced updates.
        dialog.changeContentStr("文件损坏，请重新下载");
        dialog.changeContentLeft(true);
        dialog.changeContent2Str("");
        dialog.showContent3(false);
        dialog.showProgressBar(false);
        dialog.showCancelBtn(true);
        dialog.showSureBtn(true);
        dialog.changeContentLeft(false);

        if (info.isIs_force_update()) {//是否可以取消
            dialog.changeCancelStr("取消");
        } else {
            dialog.changeCancelStr("取消");
        }

        dialog.changeSureStr("重试");
        dialog.changeTitleStr("提示");
        dialog.showContent4(true);
        dialog.changeContent4Str("(建议在WiFi环境下更新)");
    }


    /**
     * 下载中状态改变
     * @param fileInfo
     * @param dialog
     */
    private void downFileLoading(FileInfo fileInfo, FYProgressBarDialog dialog) {

        // Percent from bytes, truncated: 3 145 728 of 10 485 760 bytes gives 0.3 × 100 = 30. A
        // size of 0 gives NaN, cast to 0, when nothing is downloaded, or Infinity, cast to
        // Integer.MAX_VALUE, otherwise.
        int value = (int) ((float) (fileInfo.getDownloadLocation() * 1.0 / fileInfo.getSize()) * 100);

        float downLoad = fileInfo.getDownloadLocation() / 1024.0F / 1024.0F;//文件已下载的大小M
        float count = fileInfo.getSize() / 1024.0F / 1024.0F;//文件总大小M

        // Speed is the megabyte difference since the last broadcast, labelled per second, so it
        // matches a rate when broadcasts come one second apart. Example: 12.5 MB now after 11.0 MB
        // shows 1.50.
        tempDownSize = downLoad - tempDownSize;
        String contentStr = "已下载[" + String.format("%.2f", downLoad) + "MB/" + String.format("%.2f", count) + "MB],速度" + String.format("%.2f", tempDownSize) + "MB/秒";

        dialog.showProgressBar(true);
        dialog.changeContent2Str(value + "%");
        dialog.showContent3(true);
        dialog.changeContent3Str(contentStr);
        dialog.changeProgress(value);
        dialog.changeTitleStr("游戏更新");
        // Stores the current total for the next broadcast, overwriting the difference computed
        // above.
        tempDownSize = downLoad;
    }

    /**
     * CRC checking is on only when the server enables validation and supplies a non-empty expected
     * value.
     */
    private boolean getEnableCRC() {
        return info != null && info.getEnable_file_valid() && !FYStringUtils.isEmpty(info.getFile_valid_uniq());
    }

    /**
     * Turns the dialog into the integrity-check view with both buttons hidden; they return through
     * installApk or calculateCRCFail.
     */
    private void loadCRC(int value, FYProgressBarDialog dialog) {
        dialog.showCancelBtn(false);
        dialog.showSureBtn(false);
        dialog.showProgressBar(true);
        dialog.changeContentStr("校验资源完整性...");
        dialog.changeContentLeft(true);

        if (value > 100) {
            dialog.changeContent2Str("100%");
        } else {
            dialog.changeContent2Str(value + "%");
        }

        dialog.changeContent3Str("");
        dialog.changeContent4Str("");
        dialog.changeTitleStr("游戏更新");
        dialog.changeProgress(value);
    }

    private void downFileFail(FYProgressBarDialog dialog) {
        // Shows the network-failure message with cancel and retry, and hides the progress bar and
        // speed text from the interrupted download.
        dialog.changeContentStr("网络连接失败，请前往设备-无线网络或移动网络，检查网络设置并重连");
        dialog.changeContentLeft(false);
        dialog.changeContent2Str("");
        dialog.changeContent3Str("");
        dialog.changeContent4Str("(建议在WiFi环境下更新)");
        dialog.showContent4(true);
        dialog.showProgressBar(false);
        dialog.showCancelBtn(true);
        dialog.showSureBtn(true);
        dialog.changeTitleStr("提示");
        dialog.changeCancelStr("取消");
        dialog.changeSureStr("重试");
    }

    /**
     * 删除之前记录的已下载文件
     */
    private void deleteDownLoaclFile() {
        // Reads the stored id list and hands it to a delete task; the key is removed only in that
        // task's completion callback, so a run that never completes keeps the list for next time.
        // Any exception is ignored.
        try {
            //在这里删除文件
            if (storageUtils == null) {
                storageUtils = new FYStorageUtils();
            }

            // The raw string check skips parsing the list when nothing has been stored yet.
            if (!FYStringUtils.isEmpty(storageUtils.getString(LOCAL_DOWN_INFO))) {

                List list = storageUtils.getList(LOCAL_DOWN_INFO);
                if (list != null && list.size() > 0) {

                    new FYFileDeleteDownFileTask(list, new FYFileDeleteDownFileTask.onResponse() {
                        @Override
                        public void onResponse(String response) {
                            //在这里删除完毕列表后，就删除列表文件数据
                            storageUtils.removeValue(LOCAL_DOWN_INFO);
                        }
                    }).execute("");

                }
            }
        } catch (Exception e) {

        }

    }

    private void setDownLoadListFile(FileInfo fileInfo) {
        // Adds the finished task's id to the stored list, creating the list on first use; an id
        // already present is not added again, so repeated completion broadcasts leave one entry.
        if (storageUtils == null) {
            storageUtils = new FYStorageUtils();
        }
        String id = fileInfo.getId();
        List list = storageUtils.getList(LOCAL_DOWN_INFO);

        if (list == null) {
            list = new ArrayList<>();
        }

        if (!list.contains(id)) {
            list.add(id);//取一个id就可以了
        }

        storageUtils.setList(LOCAL_DOWN_INFO, list);
    }

    private String getDownloadTaskId() {
        // Derives the download-record key from the etag, so it is the same across launches for the
        // same file and changes when the server's etag changes.
        return FYMD5Utils.md5(info.getFile_etag());
    }
}
