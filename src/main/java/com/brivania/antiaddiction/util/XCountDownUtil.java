/*
 * A fluent one-shot timer: set the delegate and delay, then start posts a single delayed task to
 * the main looper.
 */
package com.brivania.antiaddiction.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 延时执行：每次调用 getCountDownTimer 得到一个新的计时，结束时在主线程回调
 */
public class XCountDownUtil {

    public interface FinishDelegate {
        void onFinish();
    }

    private FinishDelegate finishDelegate;
    private long millisInFuture;

    public static XCountDownUtil getCountDownTimer() {
        return new XCountDownUtil();
    }

    public XCountDownUtil setFinishDelegate(FinishDelegate finishDelegate) {
        this.finishDelegate = finishDelegate;
        return this;
    }

    public XCountDownUtil setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        return this;
    }

    /**
     * Each call posts another task, so starting twice fires twice; with no delay set the wait is 0
     * and it runs on a later turn of the main loop.
     */
    public void start() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read only when the task fires, so a delegate set after start still runs; with
                // none nothing happens.
                if (finishDelegate != null) {
                    finishDelegate.onFinish();
                }
            }
        }, millisInFuture);
    }
}
