/*
 * Shows a blocking progress screen for a plugin update and reacts to states pushed by
 * PluginUpdateManager. launch starts it and sets the manager's showing flag, and onDestroy clears
 * that flag. onCreate checks the app signature before building the view. init fills the title and
 * content from PluginUpdateConfig and observes the manager's state data, passing each non-null
 * state to handleUpdateState. Depending on the state, the screen advances the bar, replaces the
 * text, closes itself, or turns the action view into an exit button whose click reports events and
 * relaunches the app.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.ttgame.tob.common.host.framework.HostAppCompactBaseActivity;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;

import gbsdk.android.arch.lifecycle.Observer;
import gbsdk.common.host.PluginUpdateConfig;
import gbsdk.common.host.PluginUpdateManager;
import gbsdk.common.host.PluginUpdateState;

import np.AppSignatureVerifier;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdateStateActivity extends HostAppCompactBaseActivity {
    private ProgressBar progressBar;
    private View hintView;
    private TextView infoText;

    /**
     * Set in init; used for the cost_time values reported on close and to decide whether closing
     * after success is delayed.
     */
    private long mStartTime;

    private TextView actionView;
    /**
     * Becomes true only in the state 2 branch of handleUpdateState; until then clicks on
     * actionView do nothing.
     */
    public boolean canExit = false;

    /**
     * The new-task flag lets callers pass a non-Activity context such as the application. The
     * manager flag is set right after the start request, before the activity is created.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PluginUpdateStateActivity.class);
        // 从非Activity环境调用startActivity时添加
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        PluginUpdateManager.INSTANCE.setUpdateActivityShowing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the check fails, the process exits before super.onCreate, so no layout or observer is
        // ever set up.
        if (!AppSignatureVerifier.verify(this)) {
            System.exit(0);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        setContentView(DynamicR.getResId("gbsdk_layout_plugin_update", "layout"));
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PluginUpdateManager.INSTANCE.setUpdateActivityShowing(false);

    }

    private void init() {
        mStartTime = System.currentTimeMillis();

        infoText = (TextView) findViewById(DynamicR.getResId("tv_update_info", "id"));
        progressBar = (ProgressBar) findViewById(DynamicR.getResId("pb_update_progress", "id"));
        actionView = (TextView) findViewById(DynamicR.getResId("tv_update_action", "id"));
        hintView = findViewById(DynamicR.getResId("hint_view", "id"));

        TextView titleView = (TextView) findViewById(DynamicR.getResId("tv_update_title", "id"));
        titleView.setText(PluginUpdateConfig.getInstance().title);
        infoText.setText(PluginUpdateConfig.getInstance().content);

        // Passing this activity as the owner ties the subscription to its lifecycle.
        PluginUpdateManager.INSTANCE.getUpdateStateData().observe(this,
                new Observer<PluginUpdateState>() {
                    @Override
                    public void onChanged(PluginUpdateState updateState) {
                        ALogger.d("PluginUpdateStateActivity", "[osdk_zeus]onChanged " + updateState);
                        if (updateState == null) {
                            return;
                        }
                        handleUpdateState(updateState);
                    }
                });
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canExit) {
                    restartApp();
                }
            }
        });
    }

    /**
     * Reports a close event with reason restart and elapsed milliseconds, plus a click event. It
     * then starts a new task rooted at the package's launch activity. Any exception, including a
     * missing launch intent or component, is swallowed, so the exit below still runs.
     */
    public void restartApp() {
        try {
            JSONObject params = new JSONObject();
            params.put("reason", "restart");
            params.put("cost_time", System.currentTimeMillis() - mStartTime);
            PluginUpdateManager.INSTANCE.reportEvent("prepare_zeus_update_dialog_close", params);
            PluginUpdateManager.INSTANCE.reportEvent("prepare_zeus_click_restart", null);
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(getPackageName());
            ComponentName componentName = intent.getComponent();
            Intent mainIntent = Intent.makeRestartActivityTask(componentName);
            startActivity(mainIntent);
        } catch (Throwable ignore) {
        }
        // Ends the process both after the restart intent is handed off and after a failure while
        // building it.
        Runtime.getRuntime().exit(0);
    }


    @Override
    public void onBackPressed() {
        //不允许返回
    }

    /**
     * Clamps the value into 0..100 before showing it; for example, 130 shows as 100 and -5 as 0.
     */
    private void updateProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        progressBar.setProgress(progress);
    }

    /**
     * Cases are matched on the raw state code. Codes outside 1 to 5 are ignored, and state 5
     * changes only the text, leaving the progress bar untouched.
     */
    public void handleUpdateState(PluginUpdateState state) {
        switch (state.state) {
            case 1:
                this.finish();
                break;
            case 3:
                updateProgress(state.progress);
                break;
            case 2:
                if (!TextUtils.isEmpty(state.message)) {
                    infoText.setText(state.message);
                }
                // The bar and hint are hidden together, and only while the bar is still visible,
                // so repeated state 2 updates leave both hidden.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                }
                if (actionView.getVisibility() != View.VISIBLE) {
                    actionView.setVisibility(View.VISIBLE);
                }
                // The label comes from a string resource resolved by name at runtime. Setting
                // canExit afterwards arms the click handler installed in init.
                actionView.setText(getString(DynamicR.getResId("gbsdk_popup_plugin_update_exitapp", "string")));
                canExit = true;
                break;
            case 5:
                if (!TextUtils.isEmpty(state.message)) {
                    infoText.setText(state.message);
                }
                break;
            case 4:
                updateProgress(100);
                try {
                    JSONObject params = new JSONObject();
                    params.put("reason", "update_succ");
                    params.put("cost_time", System.currentTimeMillis() - mStartTime);
                    PluginUpdateManager.INSTANCE.reportEvent("prepare_zeus_update_dialog_close", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If success arrives less than a second after init, finishing waits 500 ms so the
                // full bar stays visible briefly. For example, success at 300 ms closes at about
                // 800 ms, while success at 2 s closes at once.
                if (System.currentTimeMillis() - mStartTime < 1000) {
                    actionView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
