package com.brivania.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread: after start(delaySeconds), onTick runs once the delay has
 * passed and then every interval.
 */
public class FYTimer {

    public interface FYTimerListener {
        void onTick();

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalSecond;
    private FYTimerListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before onTick runs, so ticks start one interval apart
            // however long onTick takes. The listener must be set first, and this class never
            // calls onFinish.
            handler.postDelayed(this, intervalSecond * 1000L);
            listener.onTick();
        }
    };

    public void setIntervalSecond(int intervalSecond) {
        this.intervalSecond = intervalSecond;
    }

    public void setListener(FYTimerListener listener) {
        this.listener = listener;
    }

    public void start(long delaySecond) {
        // Removing first means a second start restarts the delay instead of running two tick
        // chains.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delaySecond * 1000L);
    }
}
