/*
 * Hosts the real-name verification screen. onCreate picks one of two fragments from the "msg"
 * intent extra and places it in the "content" container, while a main-thread Handler schedules
 * immersive full-screen mode. Hiding runs in two posted steps: first mHideRunnable after a
 * caller-given delay, then mHidePart2Runnable 300 ms later. Both onPostCreate and onResume restart
 * that chain. mContentView must be assigned in onCreate before any runnable fires, because the
 * second step writes system UI flags onto it.
 */
package com.brivania.platform.businiss.realname;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brivania.core.utils.FYLog;
import com.brivania.core.utils.FYResUtils;
import com.brivania.platform.base.BaseActivity;
import com.brivania.platform.businiss.realname.loginparentrealname.FYLoginParerntRealNameFragment;

public class FYRealNameActivity extends BaseActivity {

    private FYRealNameFragment realNameFragment;
    private FYLoginParerntRealNameFragment loginParerntRealNameFragment;

    /**
     * Created during construction on the main thread, so both runnables run on the UI thread,
     * where view flags may be changed.
     */
    private final Handler mHideHandler = new Handler();
    private View mContentView;
    private final Runnable mHidePart2Runnable = new Runnable()
    {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Hides the status and navigation bars in sticky immersive mode, so a swipe shows them
            // briefly and they hide again by themselves.
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    private final Runnable mHideRunnable = new Runnable()
    {
        @Override
        public void run() {
            hide();
        }
    };
    private static final int UI_ANIMATION_DELAY = 300;

    private void hide() {
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Drops any pending hide request first, so back-to-back calls collapse into one; for example,
     * delayedHide(100) sets the flags about 100 + 300 = 400 ms later.
     */
    private void delayedHide(int delayMillis)
    {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }

    @Override
    public void managerPage(Bundle bundle) {
        FYLog.d("managerPage");
        super.managerPage(bundle);
    }
    @Override
    public int getLayoutId() {
        return FYResUtils.getLayoutId("fy_activity_user_center");
    }


    @Override
    public void initView(View v) {
        super.initView(v);
    }


    @Override
    public void initData() {
        super.initData();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Short-edges cutout mode lets the window extend into a display cutout on API 28 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        mContentView = getWindow().getDecorView();
        if (realNameFragment == null) {

            realNameFragment = new FYRealNameFragment();
        }

       // String.valueOf turns a missing extra into the text "null", so the equals check never sees
       // null and a missing extra falls through to the default fragment.
       String type= String.valueOf( getIntent().getStringExtra("msg"));
        if ("loginRealName".equals(type)) {
            if(loginParerntRealNameFragment == null) {
                loginParerntRealNameFragment = new FYLoginParerntRealNameFragment();
            }
            // commitAllowingStateLoss lets the replace go through even if the activity state was
            // already saved.
            getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), loginParerntRealNameFragment).commitAllowingStateLoss();
        }else {
            getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), realNameFragment).commitAllowingStateLoss();
        }
        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on resume so immersive mode returns after the activity comes back to the
        // foreground.
        delayedHide(100);
    }
}
