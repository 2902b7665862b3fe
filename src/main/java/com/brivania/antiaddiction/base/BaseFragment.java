/*
 * A base fragment for the anti-addiction pages that inflates the layout a subclass names, then
 * calls initView and initData in that order, and keeps the system bars hidden. Hiding takes two
 * delayed steps on one Handler. hide() posts mHidePart2Runnable to run after UI_ANIMATION_DELAY,
 * and that runnable sets full-screen, immersive-sticky flags on mContentView on the top activity's
 * UI thread. mContentView is the inflated root, so the flags only apply once onCreateView has run.
 */
package com.brivania.antiaddiction.base;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivania.antiaddiction.api.IPage;
import com.brivania.core.base.FYAPP;

public class BaseFragment extends Fragment implements IPage {
    /**
     * Delay in milliseconds between hide() and the system UI flags being applied.
     */
    private static final int UI_ANIMATION_DELAY = 300;

    public View mRootView;

    private View mContentView;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * posted runnables run there.
     */
    private final Handler mHideHandler = new Handler();
    /**
     * Second hide step. It switches to the top activity's UI thread before touching mContentView,
     * because setSystemUiVisibility must run on the UI thread.
     */
    private final Runnable mHidePart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed removal of status and navigation bar
            FYAPP.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });

        }
    };
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Returns at once. The bar flags are applied about 300 ms later by mHidePart2Runnable.
     */
    public void hide() {
        // Schedule a runnable to remove the status and navigation bar after a delay
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }


    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        // Cancelling first keeps at most one pending hide, so repeated calls restart the countdown
        // rather than stacking hides.
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // The root doubles as the view that receives the immersive flags.
        mContentView = mRootView;
        initView(mRootView);
        initData();
        return mRootView;
    }

    @Override
    public void managerPage(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(View rootView) {
        // mContentView is set in onCreateView just before this call, so a hide is scheduled
        // whenever initView runs from there.
        if (mContentView != null) {
            FYAPP.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            });
        }
    }

    @Override
    public void initData() {

    }
}
