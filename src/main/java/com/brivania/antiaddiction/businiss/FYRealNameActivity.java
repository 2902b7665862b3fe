/*
 * An activity that hosts one real-name verification fragment, chosen by the intent's "type" extra.
 * It first checks the app signature and ends the process if the check fails. It then sets cutout
 * and soft-keyboard handling and passes the type, businessStatus and msg extras on to the
 * fragment. The window's decor view is kept in immersive full-screen mode through a two-step
 * delayed hide, triggered in onPostCreate and again in each onResume.
 */
package com.brivania.antiaddiction.businiss;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.brivania.antiaddiction.base.BaseActivity;
import com.brivania.antiaddiction.businiss.certification.FYRealNameCertificationFragment;
import com.brivania.antiaddiction.businiss.parentrealname.FYGuardianRealNameFragment;
import com.brivania.antiaddiction.businiss.personrealname.FYRealNameFragment;
import com.brivania.antiaddiction.config.Const;
import com.brivania.core.utils.FYResUtils;

import np.AppSignatureVerifier;

public class FYRealNameActivity extends BaseActivity {
    /**
     * One field per fragment kind. Both guardian page types reuse guardianRealNameFragment.
     */
    private FYRealNameFragment realNameFragment;
    private FYRealNameCertificationFragment certificationFragment;
    private FYGuardianRealNameFragment guardianRealNameFragment;

    // <editor-fold defaultstate="collapsed" desc="###【说明】 沉浸式相关的 ###">
    /**
     * Delay before the system UI is hidden.
     */
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * Window decor view, set in onCreate. It is null until then, which mHidePart2Runnable guards
     * against.
     */
    private View mContentView;
    private final Handler mHideHandler = new Handler();
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
            if (mContentView != null) {
                // Delayed removal of status and navigation bar
                mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

        }
    };
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Hides the system bars.
     */
    private void hide() {
        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }

    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Only delays other than 300 schedule anything, so delayedHide(300) does nothing. Example:
        // performDelayedHide passes 100, so hide runs after 100 ms and the flags land about 400 ms
        // after the call.
        if (delayMillis != UI_ANIMATION_DELAY) {
            mHideHandler.removeCallbacks(mHideRunnable);
            mHideHandler.postDelayed(mHideRunnable, delayMillis);
        }
    }
    // </editor-fold>

    @Override
    public void managerPage(Bundle savedInstanceState) {
        super.managerPage(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return FYResUtils.getLayoutId("fyan_activity_realname");
    }


    @Override
    public void initView(View rootView) {
        super.initView(rootView);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The check runs before super.onCreate. On failure System.exit ends the process, so no
        // fragment is ever shown.
        if (!AppSignatureVerifier.verify(this)) {
            System.exit(0);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);

        // Window attributes and soft-input mode are set here, before any fragment is attached.
        setupScreenLayout();
        setupSoftInputMode();

        //沉浸式相关
        mContentView = getWindow().getDecorView();

        Intent data = this.getIntent();

        // A missing extra reads as 0. A type matching none of the four Const values below attaches
        // no fragment and leaves the content area empty.
        int type = data.getIntExtra("type", 0);
        int businessStatus = data.getIntExtra("businessStatus", 0);
        String msg = data.getStringExtra("msg");
        // The intent extras are copied into a fresh Bundle, so the fragment reads them through
        // getArguments().
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putInt("type", type);
        bundle.putInt("businessStatus", businessStatus);
        // The four page types map to three fragments: personal verification, guardian verification
        // (two types) and sub-guardian certification. The "type" argument lets the shared guardian
        // fragment tell its two cases apart.
        if (type == Const.NAME_VERIFICATION_PAGE) {
            if (realNameFragment == null) {
                realNameFragment = new FYRealNameFragment();
            }
            realNameFragment.setArguments(bundle);
            // replace swaps whatever is in the "content" container. commitAllowingStateLoss
            // commits even after state has been saved, at the cost that the transaction may not
            // survive a restore.
            getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), realNameFragment).commitAllowingStateLoss();
        } else if (type == Const.GUARDIAN_NAME_VERIFICATION_PAGE) {
            if (guardianRealNameFragment == null) {
                guardianRealNameFragment = new FYGuardianRealNameFragment();
            }
            guardianRealNameFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), guardianRealNameFragment).commitAllowingStateLoss();
        } else if (type == Const.SUB_GUARDIAN_NAME_VERIFICATION_PAGE) {
            if (certificationFragment == null) {
                certificationFragment = new FYRealNameCertificationFragment();
            }
            certificationFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), certificationFragment).commitAllowingStateLoss();
        } else if (type == Const.GUARDIAN_LOGIN_NAME_VERIFICATION_PAGE) {
            if (guardianRealNameFragment == null) {
                guardianRealNameFragment = new FYGuardianRealNameFragment();
            }
            guardianRealNameFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(FYResUtils.getId("content"), guardianRealNameFragment).commitAllowingStateLoss();
        }
    }

    /**
     * On API 28 and up, short-edge mode lets the window draw into the display cutout area on the
     * short edges.
     */
    private void setupScreenLayout() {
        // 兼容大屏幕的刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * ADJUST_PAN pans the window so the focused input stays visible when the keyboard opens,
     * without resizing the layout.
     */
    private void setupSoftInputMode() {
        // 弹起软键盘时把布局顶起：SOFT_INPUT_ADJUST_PAN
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
        performDelayedHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bars can come back while the activity is paused, so each resume schedules the hide
        // again.
        performDelayedHide();
    }

    private void performDelayedHide() {
        // 100 is not equal to UI_ANIMATION_DELAY, so delayedHide really schedules the hide.
        delayedHide(100);
    }
}
