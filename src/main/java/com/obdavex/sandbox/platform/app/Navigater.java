package com.obdavex.sandbox.platform.app;

import android.content.Intent;
import android.net.Uri;

import com.brivania.core.base.FYAPP;
import com.obdavex.sandbox.platform.manager.FYSPUrlManager;

/**
 * Page switches of the sandbox platform.
 */
public class Navigater {

    /** Opens the sandbox platform's register page in the browser. */
    public static void doRegister() {
        // The base URL has no trailing slash, so the path starts with one. The page opens in the
        // browser, outside the app.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FYSPUrlManager.getInstance().getBaseURL() + "/sandbox/register"));
        // Needs a top activity. Starting from an activity means no FLAG_ACTIVITY_NEW_TASK is
        // required.
        FYAPP.getInstance().getTopActivity().startActivity(intent);
    }
}
