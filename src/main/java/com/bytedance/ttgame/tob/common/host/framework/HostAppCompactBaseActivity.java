/*
 * Drives its own Lifecycle by hand from the activity callbacks. Going up, the state is set after
 * the matching super call; going down, it is set before, so observers see each state only inside
 * the platform's own one.
 */
package com.bytedance.ttgame.tob.common.host.framework;

import android.app.Activity;
import android.os.Bundle;

import gbsdk.android.arch.lifecycle.Lifecycle;
import gbsdk.android.arch.lifecycle.LifecycleOwner;
import gbsdk.android.support.v4.app.FragmentManager;

/**
 * Base of the host's own screens: a lifecycle owner (for LiveData) with a support fragment manager.
 */
public class HostAppCompactBaseActivity extends Activity implements LifecycleOwner {
    /**
     * Each activity owns one Lifecycle, and getLifecycle returns that same object every time.
     */
    private final Lifecycle lifecycle = new Lifecycle();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public FragmentManager getSupportFragmentManager() {
        // Each call wraps getFragmentManager() in a new FragmentManager object instead of reusing
        // one.
        return new FragmentManager(getFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    protected void onPause() {
        // Steps back to STARTED before super.onPause, mirroring onResume, so observers leave
        // RESUMED before the activity does.
        lifecycle.setCurrentState(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }
}
