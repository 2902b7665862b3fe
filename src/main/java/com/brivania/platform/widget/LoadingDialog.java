package com.brivania.platform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.brivania.core.base.FYAPP;

/**
 * A spinner over the screen while a request runs, on the activity it was made with; once that has
 * closed (or if none was given) on the activity in front when it shows (with no activity at all
 * there is no screen to cover).
 */
public class LoadingDialog {
    private final Activity activity;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // If the creating activity is closing or absent, the activity now in front is used
        // instead.
        Activity owner = activity != null && !activity.isFinishing() ? activity : FYAPP.getInstance().getTopActivity();
        // Rebuilt whenever the owner changes, so the spinner never shows on an activity other than
        // the one it was built for.
        if (dialog == null || dialog.getOwnerActivity() != owner) {
            // With no activity at all there is nothing to show on, and any old dialog is left as
            // it is.
            if (owner == null) {
                return;
            }
            // The dialog on the former owner is closed before the new one is built.
            dismiss();
            dialog = new Dialog(owner);
            dialog.setOwnerActivity(owner);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable: the back key cannot hide the spinner, only dismiss can.
            dialog.setCancelable(false);
            dialog.setContentView(new ProgressBar(owner));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
