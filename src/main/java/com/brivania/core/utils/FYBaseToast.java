package com.brivania.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brivania.core.base.FYAPP;

/**
 * A short toast from any thread; each part's toast class extends it.
 */
public class FYBaseToast {

    public static void show(final String msg) {
        // Posted to the main thread, which Toast needs; the Application context holds no Activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FYAPP.getInstance().getApplication(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
