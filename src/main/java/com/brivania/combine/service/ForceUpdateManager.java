/*
 * Asks the server whether the running game build must be upgraded, then takes the user through the
 * kind of upgrade it prescribes. requestForceUpdate posts signed parameters and retries transport
 * failures with a growing delay. It hands a usable reply to handleUpdateInfo, which picks one of
 * four dialogs: install an APK that is already downloaded, download an APK into the cache
 * directory, open a URL in a browser, or open an app store. The in-app download path registers a
 * broadcast receiver that drives the shared progressDialog and can compare the finished file
 * against an expected value before installing. The caller's ResponseCallback is only ever called
 * with status 0; on a forced update, cancelling instead finishes the top activity and exits the
 * process.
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

/**
 * One instance holds the state of one update flow. The dialogs, the download receiver and the
 * verify task all share these fields, so a second flow started on the same instance would
 * overwrite the progressDialog, apkFile and updateInfo of the first.
 */
public class ForceUpdateManager {
    /**
     * Set by handleUpdateInfo in mode 1 as <package>_<target_version>.apk and passed to the
     * install dialog. showInnerDownloadDialog builds the same name in a local variable and leaves
     * this field unchanged.
     */
    private String apkFileName = "";
    /**
     * Holds the downloaded megabytes at the previous progress broadcast. updateDownloadProgress
     * subtracts it from the current value to get the displayed speed, then overwrites it.
     */
    private float downloadSpeed = 0.0F;
    private DbHolder dbHolder;
    private BroadcastReceiver downloadReceiver;
    /**
     * Resolved when the manager is constructed, so FYAPP must already hold the application at that
     * point; downloads go into its down subdirectory.
     */
    private File cacheDir = FYAPP.getInstance().getApplication().getCacheDir();
    private File downloadDir;
    private File apkFile;
    private String downloadDirName = "down";
    /**
     * Holds the most recently built dialog, because each show*Dialog method replaces it.
     * installApkFile and verifyFileCrc update whichever dialog is current at the time they run.
     */
    private FYProgressBarDialog progressDialog;
    /**
     * Becomes true after the first matching comparison in verifyFileCrc and is never cleared here,
     * so later verify runs on this instance install without comparing.
     */
    private boolean fileValidated;
    private FYStorageUtils storage;
    /**
     * Registered by registerInstallSession. Only onActiveChanged acts, setting sessionCommitted
     * when a session turns active; the other events are ignored.
     */
    private PackageInstaller.SessionCallback sessionCallback = new PackageInstaller.SessionCallback() {
        public void onCreated(int sessionId) {
        }

        public void onBadgingChanged(int sessionId) {
        }

        public void onActiveChanged(int sessionId, boolean active) {
            if (active) {
                sessionCommitted = true;
            }

        }

        public void onProgressChanged(int sessionId, float progress) {
        }

        public void onFinished(int sessionId, boolean success) {
        }
    };
    private boolean sessionCommitted;

    private FYVolley volley;
    /**
     * True while a request is in flight; scheduleRequest refuses to post a retry while it is set.
     */
    private boolean requesting;
    private Handler handler;
    /**
     * Milliseconds to wait before the next retry after a failed request. It starts at 1000 and is
     * raised by increaseRetryDelay.
     */
    private int retryDelay;
    private int retryCount;
    private Gson gson;
    /**
     * Starts as an empty object so that reads have a target before the first reply; each
     * successful parse in handleResponse replaces it.
     */
    private FYCombineUpdateInfo updateInfo;
    private FYCombineConfigManager configManager;

    /**
     * Receives the outcome of the flow. respondEmpty is the only caller, so every result has
     * status 0, meaning no update is needed now, the user deferred it, or the reply could not be
     * used.
     */
    public interface ResponseCallback {
        void onResult(FYCombineResponse response);
    }

    /**
     * new Handler() binds to the looper of the constructing thread, so the manager must be created
     * on a thread that has one. Retries are posted to that thread.
     */
    public ForceUpdateManager() {
        volley = new FYVolley(0);
        handler = new Handler();
        retryDelay = 1000;
        retryCount = 0;
        gson = GsonFactory.getSingletonGson();
        configManager = FYCombineConfigManager.getInstance();
        updateInfo = new FYCombineUpdateInfo();
    }

    /**
     * Builds the six request fields, signs them with the app key and adds the signature last. The
     * sign is therefore computed over the other fields only; adding it earlier would put it into
     * its own input.
     */
    public Map buildRequestParams(FYCombineResponse response, String urlAdd) {
        String gameVersion = FYFileUtil.getAppVersionName(FYAPP.getInstance().getApplication());
        Map<String, String> params = new HashMap();
        params.put("app_id", FYCoreConfigManager.getInstance().FY_GAME_APPID);
        params.put("channel_id", FYCoreConfigManager.getInstance().FY_GAME_CHANNELID);
        params.put("sign_type", "md5");
        params.put("game_version", gameVersion);
        params.put("sdk_version", FYCombine.getInstance().version());
        params.put("device_id", FYDeviceInfo.getDeviceUUID());
        String sign = FYSignUtils.sign(params, FYCoreConfigManager.getInstance().FY_GAME_APPKEY);
        params.put("sign", sign);
        return params;
    }

    public String getForceUpdateUrl() {
        return FYCombineURLManager.getInstance().getBaseURL() + "/open/package/getForceUpdateConfig";
    }

    /**
     * Maps a raw reply to a response. Status 8001 means the transport failed, the body was empty,
     * or the body did not parse to a non-empty JSON object. Status -1 carries the server message
     * when the reply status is not 0, and a missing status counts as -1. Status -1 carries the
     * whole body when the status is 0 but data is absent or empty. Otherwise the status is 0 and
     * the data object is stored under the key data.
     */
    public FYCombineResponse parseResponse(boolean isSuccess, String response) {
        FYCombineResponse baseResponse = new FYCombineResponse();
        if (!isSuccess) {
            baseResponse.setStatus(8001);
            return baseResponse;
        } else if (FYStringUtils.isEmpty(response)) {
            baseResponse.setStatus(8001);
            return baseResponse;
        } else {
            JSONObject json = FYJSONUtils.jsonToJSONObject(response);
            if (json != null && json.length() != 0) {
                if (json.optInt("status", -1) != 0) {
                    baseResponse.setStatus(-1);
                    baseResponse.setExtraMessage("" + json.optString("message", ""));
                    baseResponse.setMessage("" + json.optString("message", ""));
                } else {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.length() != 0) {
                        baseResponse.setStatus(0);
                        baseResponse.setDataValue("data", data);
                    } else {
                        baseResponse.setStatus(-1);
                        baseResponse.setMessage(response);
                    }
                }

                return baseResponse;
            } else {
                baseResponse.setStatus(8001);
                return baseResponse;
            }
        }
    }

    /**
     * Sends one request and, from its callback, either continues the flow or schedules another
     * attempt. A reply that arrives but cannot be used ends the flow through respondEmpty, while a
     * transport failure is retried with no upper limit.
     */
    public void requestForceUpdate(final ResponseCallback callback) {
        requesting = true;
        final String url = getForceUpdateUrl();
        final FYCombineResponse baseResponse = new FYCombineResponse();
        final long startTime = System.currentTimeMillis();
        final Map params = buildRequestParams(baseResponse, "");
        volley.request(url, params, new FYVolley.FYVolleyResponse() {
            @Override
            public void onResponse(boolean isSuccess, String response, Map netCodeMap) {
                long endTime = System.currentTimeMillis();
                String paramsStr = FYURLUtils.mapToURLParam(params);
                // Every reply, successful or not, is reported with its timing and request
                // parameters before it is handled.
                LogService.init()
                        .eventId("2001")
                        .desc(url)
                        .chain("pay")
                        .addExtra("params", paramsStr)
                        .addExtra("method", "POST")
                        .addExtra("isSuccess", String.valueOf(isSuccess))
                        .addExtra("startTime", String.valueOf(startTime))
                        .addExtra("endTime", String.valueOf(endTime))
                        .addExtra("duration", String.valueOf(endTime - startTime))
                        .addNetCodeExtra(netCodeMap)
                        .addJsonExtra("response", response)
                        .netWorkReport();
                // Cleared before scheduleRequest runs; otherwise its requesting guard would drop
                // the retry and the flow would stop.
                requesting = false;
                if (isSuccess) {
                    // A completed round trip restarts the backoff at one second, even if the reply
                    // is then rejected.
                    resetRetry();
                    FYCombineResponse ret = parseResponse(isSuccess, response);
                    if (ret.getStatus() == 0) {
                        handleResponse(ret, callback);
                    } else {
                        respondEmpty(callback);
                    }
                } else {
                    // The delay is raised before the retry is posted, so the 11th consecutive
                    // failure already waits 20 seconds.
                    increaseRetryDelay();
                    scheduleRequest(callback);
                }

            }
        });
    }


    /**
     * Deserializes the data object into updateInfo. If deserialization throws, the exception is
     * swallowed and updateInfo keeps its previous value, which on the first call is the empty
     * object from the constructor.
     */
    private void handleResponse(FYCombineResponse ret, ResponseCallback callback) {

        if (ret.getStatus() == 0) {
            // String.valueOf turns the stored data object back into JSON text for Gson; a null
            // value becomes the text null.
            String data = String.valueOf(ret.getDataValue("data"));
            try {
                updateInfo = gson.fromJson(data, FYCombineUpdateInfo.class);
            } catch (Exception e) {
            }
            handleUpdateInfo(callback);
        }
    }

    /**
     * Opens source_url with ACTION_VIEW. The intent is pinned to shop_package_name when one is
     * given, so that store handles the link.
     */
    private void openStoreDownload(FYCombineUpdateInfo updateInfo) {
        LogService.init().eventId("10005").desc("更新业务-前往应用商店下载更新").report();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(updateInfo.getSource_url()));
            // 指定应用商店包名
            if (!FYStringUtils.isEmpty(updateInfo.getShop_package_name())) {
                intent.setPackage(updateInfo.getShop_package_name());
            }
            FYAPP.getInstance().getTopActivity().startActivity(intent);
        } catch (Exception e) {
            FYLog.d("exception" + e.toString());
            // The exception is matched by its exact class name, so only ActivityNotFoundException
            // falls back to source_url2. Any other exception is just logged and nothing opens.
            if ("android.content.ActivityNotFoundException".equals(e.getClass().getName())) {
                LogService.init().eventId("10005").desc("更新业务-没有对应的渠道应用商店，跳转浏览器").report();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updateInfo.getSource_url2()));
                // resolveActivity is checked before starting, so the fallback does not throw for a
                // missing handler; with no handler the user only gets a toast.
                if (intent.resolveActivity(FYAPP.getInstance().getTopActivity().getPackageManager()) != null) {
                    FYAPP.getInstance().getTopActivity().startActivity(intent);
                } else {
                    LogService.init().eventId("10005").desc("更新业务-提示前往应用商店更新").report();
                    FYBaseToast.show("请前往应用商店更新");
                }
            }
        }
    }

    /**
     * Worked values: failures 1 to 10 keep 1000 ms, 11 to 20 give 20000 ms, 21 to 30 give 30000
     * ms, and from the 31st on the delay is 40000 ms. The checks run in ascending order, so the
     * largest matching threshold wins.
     */
    private void increaseRetryDelay() {
        retryCount++;
        if (retryCount > 10) {
            retryDelay = 20000;
        }

        if (retryCount > 20) {
            retryDelay = 30000;
        }

        if (retryCount > 30) {
            retryDelay = 40000;
        }
    }

    /**
     * Posts the next attempt on the constructor's handler after retryDelay milliseconds, reusing
     * the same callback.
     */
    private void scheduleRequest(final ResponseCallback callback) {
        if (requesting) return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestForceUpdate(callback);
            }
        }, retryDelay);
    }

    private void resetRetry() {
        retryCount = 0;
        retryDelay = 1000;
    }

    /**
     * The only place the callback is invoked. The fresh response carries status 0 and no data.
     */
    private void respondEmpty(ResponseCallback callback) {
        FYCombineResponse noUpdateResponse = new FYCombineResponse();
        noUpdateResponse.setStatus(0);
        callback.onResult(noUpdateResponse);

    }

    /**
     * Builds the receiver for download broadcasts but does not register it. Callers register it on
     * the application context and keep it in downloadReceiver, so only one is active at a time.
     */
    private void createDownloadReceiver(final FYProgressBarDialog progressDialog) {
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    switch (action) {
                        // This action matches the one passed to DownloadHelper.addTask and to the
                        // IntentFilter. The FileInfo extra carries the task's size, position and
                        // status.
                        case "download_helper_first_action":
                            FileInfo downInfo = (FileInfo) intent.getSerializableExtra("fy_core_download_extra");
                            // Progress is refreshed on every broadcast before the status is
                            // examined, so the final broadcast also draws its numbers.
                            updateDownloadProgress(downInfo, progressDialog);
                            // Status 46 is the branch that verifies or installs. With verification
                            // on, installation waits for the asynchronous comparison in
                            // verifyFileCrc.
                            if (downInfo.getDownloadStatus() == 46) {
                                LogService.init().eventId("10005").desc("更新业务-下载完成").report();
                                if (isFileValidEnabled()) {
                                    verifyFileCrc(apkFile);
                                } else {
                                    installApkFile(apkFile);
                                }

                                // The id is recorded once verification has only been started, so
                                // it is kept whether or not the later comparison succeeds.
                                // cleanLocalDownInfo reads these ids.
                                saveLocalDownInfo(downInfo);
                            } else if (downInfo.getDownloadStatus() == 47) {
                                if (downInfo != null) {
                                    LogService.init().eventId("10005").desc("更新业务-下载失败," + downInfo.toString()).report();
                                }
                                showNetworkError(progressDialog);
                            } else {
                                downInfo.getDownloadStatus();
                            }
                    }
                }

            }

        };
    }

    /**
     * Verification runs only when the server both enables it and supplies a non-empty expected
     * value.
     */
    private boolean isFileValidEnabled() {
        return updateInfo != null && updateInfo.getEnable_file_valid() && !FYStringUtils.isEmpty(updateInfo.getFile_valid_uniq());
    }

    /**
     * Switches the dialog to the ready-to-install state, starts installation, then unregisters the
     * download receiver and nulls the field. Nulling it makes later cancel handlers skip
     * unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private void installApkFile(File apkFile) {
        LogService.init().eventId("10005").desc("更新业务-开始安装").report();
        showReadyState(progressDialog);
        FYFileUtil.installApk(apkFile);
        if (downloadReceiver != null) {
            FYAPP.getInstance().getApplication().unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        registerInstallSession();
    }

    // 注册安装会话回调
    private void registerInstallSession() {
        // Creates a full-install session and abandons it at once, then unregisters and
        // re-registers the callback. Unregistering first keeps repeated installs from registering
        // sessionCallback twice. If createSession throws IOException, the trace is printed and the
        // callback registration is skipped.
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
     * Runs the file task and installs only when its result matches the expected value. The counter
     * lives in a one-element array because the anonymous callback can only capture effectively
     * final locals, yet it must change the count.
     */
    private void verifyFileCrc(final File apkFile) {
        final int[] updateSchedule = {0};
        FYFileCRCTask crcTask = new FYFileCRCTask(apkFile, new FYFileCRCTask.onResponse() {
            @Override
            public void onUpResponse(String cu) {
                // Each partial report adds 4 percent, so 25 reports reach 100 and a 26th would
                // pass 100. showVerifyProgress caps the text but not the bar value.
                updateSchedule[0] += 4;
                showVerifyProgress(updateSchedule[0], progressDialog);
            }

            @Override
            public void onResponse(String res) {
                String file_valid_uniq = updateInfo.getFile_valid_uniq();
                // Installs directly when verification is off, no expected value exists, or an
                // earlier run already matched.
                if (updateInfo == null || !updateInfo.getEnable_file_valid() || FYStringUtils.isEmpty(file_valid_uniq) || fileValidated) {
                    installApkFile(apkFile);
                } else {
                    // compare
                    if (FYStringUtils.clearNull(res).equals(file_valid_uniq)) {
                        // compare success and install
                        fileValidated = true;
                        installApkFile(apkFile);
                    } else {
                        // show file broke fail
                        if (apkFile != null && apkFile.exists()) {
                            // A mismatching file is deleted, so the retry button finds no file and
                            // downloads it again instead of reusing it.
                            apkFile.delete();
                        }
                        showFileCorrupt(progressDialog);
                        LogService.init()
                                .eventId("10005")
                                .desc("更新业务-crc不一致")
                                .addJsonExtra("localCRC", res)
                                .report();
                    }
                }

            }
        });
        crcTask.execute(new String[0]);
    }

    /**
     * Appends the task id to the list stored under LOCAL_DOWN_INFO, at most once per id, and
     * writes the whole list back. A missing list starts out empty.
     */
    private void saveLocalDownInfo(FileInfo downInfo) {
        if (storage == null) {
            storage = new FYStorageUtils();
        }
        String fileInfoId = downInfo.getId();
        List<String> localDownInfoIds = storage.getList("LOCAL_DOWN_INFO");
        if (localDownInfoIds == null) {
            localDownInfoIds = new ArrayList<>();
        }

        // 添加到历史下载记录中
        if (!localDownInfoIds.contains(fileInfoId)) {
            localDownInfoIds.add(fileInfoId);
        }

        // 重新保存
        storage.setList("LOCAL_DOWN_INFO", localDownInfoIds);
    }

    /**
     * Turns the progress view into the install prompt after a download. It hides progress and
     * speed, shows both buttons with the install label, and picks the cancel label from the force
     * flag.
     */
    private void showReadyState(FYProgressBarDialog progressDialog) {
        progressDialog.changeContentStr(updateInfo != null && !FYStringUtils.isEmpty(updateInfo.getInfo()) ? updateInfo.getInfo() : "发现新版本，请尽快更新");
        progressDialog.changeContentLeft(false);
        progressDialog.changeContent2Str("");
        progressDialog.showContent3(false);
        progressDialog.showProgressBar(false);
        progressDialog.showCancelBtn(true);
        progressDialog.showSureBtn(true);
        progressDialog.changeContentLeft(false);
        if (updateInfo.isIs_force_update()) {
            progressDialog.changeCancelStr("退出游戏");
        } else {
            progressDialog.changeCancelStr("下次再说");
        }

        progressDialog.changeSureStr("一键安装");
        progressDialog.showContent4(true);
        progressDialog.changeTitleStr("提示");
        progressDialog.changeContent4Str("(新版本已准备就绪)");

    }

    /**
     * Takes the same steps as installApkFile but does not change the dialog, and acts only when
     * the file is present; a missing file leaves everything as it was.
     */
    private void installIfExists(File apkFile) {
        LogService.init().eventId("10005").desc("更新业务-开始安装").report();
        if (apkFile.exists()) {
            FYFileUtil.installApk(apkFile);
            if (downloadReceiver != null) {
                FYAPP.getInstance().getApplication().unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
            registerInstallSession();
        }
    }

    /**
     * Store mode shows a dialog whose confirm button opens the store. Its cancel button either
     * exits the game (forced update) or ends the flow with respondEmpty.
     */
    private void showStoreDialog(final ResponseCallback callback) {
        LogService.init().eventId("10005").desc("更新业务-商店更新").report();
        String color = configManager.getCombineExtra("theme_color");
        String content = !FYStringUtils.isEmpty(updateInfo.getInfo()) ? updateInfo.getInfo() : "发现新版本，请尽快更新";
        // The configured theme colour is checked first because Color.parseColor throws
        // IllegalArgumentException on text it cannot parse; the fallback is a fixed blue.
        if (!FYRegexUtils.isColor(color)) {
            color = "#1D67FA";
        }

        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(color));
        Drawable cancelDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));

        progressDialog = new FYProgressBarDialog();
        progressDialog.setTitleSize(16);
        progressDialog.setTitleColor("#ff333333");
        progressDialog.setSureDrawable(sureDrawable);

        progressDialog.setTitleStr("提示");
        progressDialog.setContentLeft(false);
        progressDialog.setContentStr(content);
        progressDialog.setSureStr("立即前往");
        progressDialog.setCanceldrawabe(cancelDrawable);
        progressDialog.setSureColor(color);
        // 强制更新的时候，直接退出
        // 非强制更新的时候，就是数据为空的响应
        if (updateInfo.isIs_force_update()) {
            progressDialog.setCancelStr("退出游戏");
        } else {
            progressDialog.setCancelStr("下次再说");
        }
        progressDialog.setProgressBarHide(true);
        progressDialog.setProgressBarColor(color);
        progressDialog.setFileDirName("store");
        progressDialog.setType("storeDown");
        progressDialog.changeContent4Str("");
        progressDialog.setContent4Hide(true);

        progressDialog.setOnContinueCancelClick(new FYProgressBarDialog.OnContinueCancelClick() {
            @Override
            public void onCancelClicked(String tag) {
                // 强制更新的时候，直接退出
                if (updateInfo.isIs_force_update()) {
                    // finish() followed by System.exit(0) ends the process, so the callback is
                    // never invoked on a forced cancel.
                    FYAPP.getInstance().getTopActivity().finish();
                    System.exit(0);
                } else {// 非强制更新的时候，可以选择下次再说
                    respondEmpty(callback);
                }
            }

            @Override
            public void onContinueClicked(String tag) {
                openStoreDownload(updateInfo);
            }

            @Override
            public void onChange(String tag) {
            }
        });
        progressDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");

    }

    /**
     * Browser mode uses the same dialog layout as store mode, but confirm opens source_url with no
     * package restriction.
     */
    private void showBrowserDialog(final ResponseCallback callback) {
        LogService.init().eventId("10005").desc("更新业务-浏览器更新").report();
        String dialogStyleStr = configManager.getCombineExtra("theme_color");
        if (!FYRegexUtils.isColor(dialogStyleStr)) {
            dialogStyleStr = "#1D67FA";
        }
        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(dialogStyleStr));
        Drawable cancelDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));
        
        progressDialog = new FYProgressBarDialog();
        String defaultContent = "发现新版本，请尽快更新";
        if (!FYStringUtils.isEmpty(updateInfo.getInfo())) {
            defaultContent = updateInfo.getInfo();
        }

        progressDialog.setTitleSize(16);
        progressDialog.setTitleColor("#ff333333");
        progressDialog.setSureDrawable(sureDrawable);

        progressDialog.setTitleStr("提示");
        progressDialog.setContentLeft(false);
        progressDialog.setContentStr(defaultContent);
        progressDialog.setSureStr("立即前往");
        progressDialog.setSureColor(dialogStyleStr);
        // 强制更新的时候，直接退出
        // 非强制更新的时候，就是数据为空的响应
        if (updateInfo.isIs_force_update()) {
            progressDialog.setCancelStr("退出游戏");
        } else {
            progressDialog.setCancelStr("下次再说");
        }
        progressDialog.setProgressBarHide(true);
        progressDialog.setProgressBarColor(dialogStyleStr);
        progressDialog.setFileDirName("browser");
        progressDialog.setType("browserDown");
        progressDialog.setCanceldrawabe(cancelDrawable);
        progressDialog.changeContent4Str("");
        progressDialog.setContent4Hide(true);
        progressDialog.setOnContinueCancelClick(new FYProgressBarDialog.OnContinueCancelClick() {
            @Override
            public void onCancelClicked(String tag) {
                // 强制更新的时候，直接退出
                if (updateInfo.isIs_force_update()) {
                    FYAPP.getInstance().getTopActivity().finish();
                    System.exit(0);
                } else {// 非强制更新的时候，可以选择下次再说
                    respondEmpty(callback);
                }
            }

            @Override
            public void onContinueClicked(String tag) {
                LogService.init().eventId("10005").desc("更新业务-前往浏览器下载更新").report();
                // The first attempt relies on startActivity throwing when nothing handles the URL.
                // Any exception leads to source_url2, which is checked with resolveActivity before
                // it is started.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri package_url = Uri.parse(updateInfo.getSource_url());
                    intent.setData(package_url);
                    FYAPP.getInstance().getTopActivity().startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri package_url = Uri.parse(updateInfo.getSource_url2());
                        intent.setData(package_url);
                        if (intent.resolveActivity(FYAPP.getInstance().getTopActivity().getPackageManager()) != null) {
                            FYAPP.getInstance().getTopActivity().startActivity(intent);
                        } else {
                            FYBaseToast.show("请更新至最新版本");
                        }
                    } catch (Exception eOpen) {
                        // A failure inside the fallback itself ends with a log entry and the same
                        // toast.
                        LogService.init().eventId("10005").desc("更新业务-跳转浏览器失败,提示前往应用商店更新").report();
                        FYBaseToast.show("请更新至最新版本");
                    }
                }
            }

            @Override
            public void onChange(String tag) {
            }
        });
        progressDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

    /**
     * Shown when the database already reports the task with status 46. Confirm installs the cached
     * file, verifying it first when enabled, or downloads it again if the file is gone.
     */
    private void showInstallDialog(final ResponseCallback callback) {
        LogService.init().eventId("10005").desc("更新业务-安装弹窗").report();
        progressDialog = new FYProgressBarDialog();
        progressDialog.setTitleSize(16);
        progressDialog.setTitleColor("#ff333333");
        String dialogStyleStr = configManager.getCombineExtra("theme_color");
        if (!FYRegexUtils.isColor(dialogStyleStr)) {
            dialogStyleStr = "#1D67FA";
        }
        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(dialogStyleStr));
        String defaultContent = "发现新版本，请尽快更新";
        if (!FYStringUtils.isEmpty(updateInfo.getInfo())) {
            defaultContent = updateInfo.getInfo();
        }

        progressDialog.setTitleStr("提示");
        progressDialog.setContentLeft(false);
        progressDialog.setContentStr(defaultContent);
        progressDialog.setSureStr("一键安装");
        progressDialog.setSureColor(dialogStyleStr);
        // 强制更新的时候，直接退出
        // 非强制更新的时候，就是数据为空的响应
        if (updateInfo.isIs_force_update()) {
            progressDialog.setCancelStr("退出游戏");
        } else {
            progressDialog.setCancelStr("下次再说");
        }

        progressDialog.setProgressBarHide(true);
        progressDialog.setProgressBarColor(dialogStyleStr);
        // The dialog receives the same directory and file name that make up apkFile.
        progressDialog.setFileDirName(downloadDirName);
        progressDialog.setFileName(apkFileName);
        progressDialog.setContent4Str("(新版本已准备就绪)");
        progressDialog.setSureDrawable(sureDrawable);

        progressDialog.setOnContinueCancelClick(new FYProgressBarDialog.OnContinueCancelClick() {
            @Override
            public void onCancelClicked(String tag) {
                // 强制更新的时候，直接退出
                if (updateInfo.isIs_force_update()) {
                    FYAPP.getInstance().getTopActivity().finish();
                    System.exit(0);
                } else {// 非强制更新的时候，下载好了，也可以选择下次再说
                    // Unregisters only while a receiver is still held, because a second
                    // unregisterReceiver for the same receiver throws.
                    if (downloadReceiver != null) {
                        FYAPP.getInstance().getApplication().unregisterReceiver(downloadReceiver);
                        downloadReceiver = null;
                    }
                    respondEmpty(callback);
                }
            }

            @Override
            public void onContinueClicked(String tag) {
                // apkFile was set by handleUpdateInfo before this dialog was chosen.
                if (apkFile != null) {
                    if (apkFile.exists()) {
                        if (isFileValidEnabled()) {
                            verifyFileCrc(apkFile);
                        } else {
                            installIfExists(apkFile);
                        }
                    } else {
                        // The file has vanished since the database recorded it, so this takes the
                        // same download path as showInnerDownloadDialog.
                        String downUrl = updateInfo.getSource_url();
                        if (FYStringUtils.isEmpty(downUrl)) {
                            FYBaseToast.show("下载地址为空");
                            return;
                        }

                        FYLog.d("开始调用下载");
                        DownloadHelper.getInstance()
                                .addTask(downUrl, apkFile, updateInfo.getFile_etag(), "download_helper_first_action")
                                .submit(FYAPP.getInstance().getTopActivity());
                        // The null check keeps a single receiver registered even when the user
                        // retries several times; a second registration would deliver each
                        // broadcast twice.
                        if (downloadReceiver == null) {
                            createDownloadReceiver(progressDialog);
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction("download_helper_first_action");
                            // From API 33 the overload with RECEIVER_NOT_EXPORTED is used, so
                            // broadcasts from other apps do not reach the receiver. Older versions
                            // only have the two-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                FYAPP.getInstance().getApplication().registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                FYAPP.getInstance().getApplication().registerReceiver(downloadReceiver, intentFilter);
                            }
                        }

                        // Both buttons are hidden during the download. The receiver brings them
                        // back through the network-error, corrupt-file or ready-to-install state.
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
            public void onChange(String tag) {
            }
        });

        // If showing the dialog fails, the flow ends as if no update were needed instead of
        // leaving the caller waiting.
        try {
            progressDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
        } catch (Exception e) {
            respondEmpty(callback);
        }
    }

    /**
     * Handles mode 1 when there is no finished record. It recomputes the cache path, stores it in
     * apkFile, and builds a dialog whose confirm button starts or resumes the download.
     */
    private void showInnerDownloadDialog(final ResponseCallback callback) {
        LogService.init().eventId("10005").desc("更新业务-内置下载弹窗").report();
        String dialogStyleStr = configManager.getCombineExtra("theme_color");

        // Example: package com.example.game with target_version 2.1.0 gives
        // cacheDir/down/com.example.game_2.1.0.apk, the same path handleUpdateInfo builds.
        String apkFileName = FYAPP.getInstance().getTopActivity().getPackageName() + "_" + updateInfo.getTarget_version() + ".apk";
        downloadDir = FYFileUtil.createDir(cacheDir, "down");
        apkFile = new File(downloadDir, apkFileName);
        if (!FYRegexUtils.isColor(dialogStyleStr)) {
            dialogStyleStr = "#1D67FA";
        }
        Drawable sureDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor(dialogStyleStr));
        Drawable cancelDrawable = FYDrawableUtil.getDrawable(FYAPP.getInstance().getApplication(), 1, 100, Color.parseColor("#ff999999"));

        String defaultContent = "发现新版本，请尽快更新";
        if (!FYStringUtils.isEmpty(updateInfo.getInfo())) {
            defaultContent = updateInfo.getInfo();
        }
        final String downUrl = updateInfo.getSource_url();

        progressDialog = new FYProgressBarDialog();
        progressDialog.setTitleSize(16);
        progressDialog.setTitleColor("#ff333333");
        progressDialog.setSureDrawable(sureDrawable);

        progressDialog.setTitleStr("提示");
        progressDialog.setContentLeft(false);
        progressDialog.setContentStr(defaultContent);
        progressDialog.setSureStr("立即更新");
        progressDialog.setSureColor(dialogStyleStr);
        // 强制更新的时候，直接退出
        // 非强制更新的时候，就是数据为空的响应
        if (updateInfo.isIs_force_update()) {
            progressDialog.setCancelStr("退出游戏");
        } else {
            progressDialog.setCancelStr("下次再说");
        }

        progressDialog.setProgressBarHide(true);
        progressDialog.setProgressBarColor(dialogStyleStr);
        progressDialog.setFileDirName("down");
        progressDialog.setFileName(apkFileName);
        progressDialog.setType("down");
        // The dialog is also given the URL, type and file name, but the click handler below uses
        // the captured downUrl itself.
        progressDialog.setUrl(downUrl);
        progressDialog.setCanceldrawabe(cancelDrawable);
        progressDialog.setOnContinueCancelClick(new FYProgressBarDialog.OnContinueCancelClick() {
            @Override
            public void onCancelClicked(String tag) {
                // 强制更新的时候，直接退出
                if (updateInfo.isIs_force_update()) {
                    FYAPP.getInstance().getTopActivity().finish();
                    System.exit(0);
                } else {// 非强制更新的时候，可以选择下次再说
                    if (downloadReceiver != null) {
                        FYAPP.getInstance().getApplication().unregisterReceiver(downloadReceiver);
                        downloadReceiver = null;
                    }
                    respondEmpty(callback);
                }
            }

            @Override
            public void onContinueClicked(String tag) {
                // The record is looked up again at click time, because a download started earlier
                // from this dialog may have finished since it was shown.
                dbHolder = new DbHolder(FYAPP.getInstance().getApplication());
                String downloadTaskId = getDownloadTaskId();
                FileInfo downloadingFileInfo = dbHolder.getFileInfo(downloadTaskId);

                // 已下载完成且文件仍在的直接校验或安装
                if (downloadingFileInfo != null && downloadingFileInfo.getDownloadStatus() == 46 && apkFile.exists()) {
                    if (isFileValidEnabled()) {
                        verifyFileCrc(apkFile);
                    } else {
                        installApkFile(apkFile);
                    }
                } else {


                    // An empty source_url stops here with a toast, before any task or receiver is
                    // created.
                    if (FYStringUtils.isEmpty(downUrl)) {
                        FYBaseToast.show("下载地址为空");
                        return;
                    }
                    FYLog.d("开始调用下载");
                    DownloadHelper.getInstance()
                            .addTask(downUrl, apkFile, updateInfo.getFile_etag(), "download_helper_first_action")
                            .submit(FYAPP.getInstance().getTopActivity());
                    if (downloadReceiver == null) {
                        createDownloadReceiver(progressDialog);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("download_helper_first_action");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            FYAPP.getInstance().getApplication().registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            FYAPP.getInstance().getApplication().registerReceiver(downloadReceiver, intentFilter);
                        }
                    }
                    progressDialog.showCancelBtn(false);
                    progressDialog.showSureBtn(false);
                    progressDialog.changeContentStr("更新包下载中...");
                    progressDialog.changeContentLeft(true);
                    progressDialog.showContent4(false);
                    progressDialog.showProgressBar(true);

                }


            }

            @Override
            public void onChange(String tag) {

            }
        });

        progressDialog.show(FYAPP.getInstance().getTopActivity().getFragmentManager(), "");
    }

    /**
     * Worked example: a size of 10485760 bytes and a position of 5242880 give ratio 0.5, percent
     * 50 and the text 5.00MB/10.00MB. A size of 0 makes the double division yield NaN or infinity,
     * which the int cast turns into 0 or Integer.MAX_VALUE.
     */
    private void updateDownloadProgress(FileInfo downloadingFileInfo, FYProgressBarDialog progressDialog) {
        float total = (float) downloadingFileInfo.getSize(); // 总大小
        float downloaded = (float) downloadingFileInfo.getDownloadLocation(); // 已下载大小
        float ratio = (float) (downloadingFileInfo.getDownloadLocation() * 1.0 / downloadingFileInfo.getSize());
        int percent = (int) (ratio * 100F);
        float alreadyMB = downloaded / 1024F / 1024F;// 已下载大小MB
        float totalMB = total / 1024F / 1024F;
        // The speed is the megabyte difference since the previous broadcast and is not divided by
        // elapsed time. A previous reading of 4.00MB against 5.00MB shows 1.00.
        float newSpeed = alreadyMB - downloadSpeed; // 计算当前下载速度
        String speedAndUnit = "已下载[" + String.format("%.2f", alreadyMB) + "MB/" + String.format("%.2f", totalMB) + "MB],速度" + String.format("%.2f", newSpeed) + "MB/秒";

        progressDialog.showProgressBar(true);
        progressDialog.changeContent2Str(percent + "%");
        progressDialog.showContent3(true);
        progressDialog.changeContent3Str(speedAndUnit);
        progressDialog.changeProgress(percent);
        progressDialog.changeTitleStr("游戏更新");
        downloadSpeed = alreadyMB;
    }

    /**
     * Sets the corrupt-file state with a retry button. Its click re-enters the active dialog's
     * onContinueClicked, which downloads again because the file was deleted.
     */
    private void showFileCorrupt(FYProgressBarDialog progressDialog) {
        progressDialog.changeContentStr("文件损坏，请重新下载");
        progressDialog.changeContentLeft(true);
        progressDialog.changeContent2Str("");
        progressDialog.showContent3(false);
        progressDialog.showProgressBar(false);
        progressDialog.showCancelBtn(true);
        progressDialog.showSureBtn(true);
        progressDialog.changeContentLeft(false);
        if (updateInfo.isIs_force_update()) {
            progressDialog.changeCancelStr("取消");
        } else {
            progressDialog.changeCancelStr("取消");
        }
        progressDialog.changeSureStr("重试");
        progressDialog.changeTitleStr("提示");
        progressDialog.showContent4(true);
        progressDialog.changeContent4Str("(建议在WiFi环境下更新)");
    }

    /**
     * Builds the key of the download record in DbHolder as the MD5 of file_etag, so the lookup
     * depends only on the etag, not on the URL or version.
     */
    private String getDownloadTaskId() {
        return FYMD5Utils.md5(updateInfo.getFile_etag());
    }

    /**
     * percent can exceed 100 (see verifyFileCrc). The text is capped at 100% while the raw value
     * goes to changeProgress.
     */
    private void showVerifyProgress(int percent, FYProgressBarDialog progressDialog) {

        progressDialog.showCancelBtn(false);
        progressDialog.showSureBtn(false);
        progressDialog.showProgressBar(true);
        progressDialog.changeContentStr("校验资源完整性...");
        progressDialog.changeContentLeft(true);
        if (percent > 100) {
            progressDialog.changeContent2Str("100%");
        } else {
            progressDialog.changeContent2Str(percent + "%");
        }

        progressDialog.changeContent3Str("");
        progressDialog.changeContent4Str("");
        progressDialog.changeTitleStr("游戏更新");

        progressDialog.changeProgress(percent);
    }

    /**
     * Sets the network-failure state shown after a status 47 broadcast; the buttons return so the
     * user can retry or cancel.
     */
    private void showNetworkError(FYProgressBarDialog progressDialog) {

        progressDialog.changeContentStr("网络连接失败，请前往设备-无线网络或移动网络，检查网络设置并重连");
        progressDialog.changeContentLeft(false);
        progressDialog.changeContent2Str("");
        progressDialog.changeContent3Str("");
        progressDialog.changeContent4Str("(建议在WiFi环境下更新)");
        progressDialog.showContent4(true);
        progressDialog.showProgressBar(false);
        progressDialog.showCancelBtn(true);
        progressDialog.showSureBtn(true);
        progressDialog.changeTitleStr("提示");
        progressDialog.changeCancelStr("取消");
        progressDialog.changeSureStr("重试");
    }

    /**
     * Deletes the files of earlier downloads once the server says no upgrade is needed, then
     * removes the stored id list. The key is cleared only after the delete task reports back, and
     * any exception is swallowed so the cleanup cannot affect the caller.
     */
    private void cleanLocalDownInfo() {
        try {
            if (storage == null) {
                storage = new FYStorageUtils();
            }

            // Checking the raw stored string first skips list parsing when nothing was ever
            // stored.
            if (FYStringUtils.isEmpty(storage.getString("LOCAL_DOWN_INFO"))) {
                return;
            }

            List<String> historyDowns = storage.getList("LOCAL_DOWN_INFO");
            if (historyDowns == null || historyDowns.size() <= 0) {
                return;
            }

            // 删除历史下载文件
            FYFileDeleteDownFileTask deleteDownFileTask = new FYFileDeleteDownFileTask(historyDowns,
                    new FYFileDeleteDownFileTask.onResponse() {
                        @Override
                        public void onResponse(String tag) {
                            // 清空缓存
                            storage.removeValue("LOCAL_DOWN_INFO");

                        }
                    });
            deleteDownFileTask.execute("");
        } catch (Exception e) {

        }

    }

    /**
     * 处理更新信息
     */
    private void handleUpdateInfo(ResponseCallback callback) {
        // No updateInfo, or need_upgrade false, ends with respondEmpty. Mode 1 uses the in-app
        // download and chooses the install dialog only when the record exists with status 46. Mode
        // 2 uses the browser, and any other mode value uses the store.
        if (updateInfo != null) {
            if (updateInfo.isNeed_upgrade()) {
                if (updateInfo.getForce_update_mode() == 1) {
                    // The path and record are prepared here so that the install dialog, the
                    // download dialog and the receiver all share apkFile.
                    apkFileName = FYAPP.getInstance().getTopActivity().getPackageName() + "_" + updateInfo.getTarget_version() + ".apk";
                    updateInfo.getSource_url();
                    downloadDir = FYFileUtil.createDir(cacheDir, "down");
                    apkFile = new File(downloadDir, apkFileName);

                    dbHolder = new DbHolder(FYAPP.getInstance().getApplication());
                    String downloadTaskId = getDownloadTaskId();
                    FileInfo downloadingFileInfo = dbHolder.getFileInfo(downloadTaskId);

                    if (downloadingFileInfo != null) {
                        if (downloadingFileInfo.getDownloadStatus() == 46) {
                            showInstallDialog(callback);
                        } else {
                            showInnerDownloadDialog(callback);
                        }
                    } else {
                        showInnerDownloadDialog(callback);
                    }
                } else if (updateInfo.getForce_update_mode() == 2) {
                    showBrowserDialog(callback);

                } else {
                    showStoreDialog(callback);
                }
            } else {
                LogService.init().eventId("10005").desc("更新业务-版本无需更新").report();
                respondEmpty(callback);
                // Cleanup runs after the callback, so the caller does not wait for the deletion.
                cleanLocalDownInfo();

            }

        } else {
            respondEmpty(callback);

        }
    }
}
