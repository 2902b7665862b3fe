package com.brivania.core.widget;

import android.view.WindowManager;

import com.brivania.platform.widget.FYPlatSmallPoPDialog;

/**
 * The pop-up dialog for long texts: type "FY_ADAPTIVE_DIALOG" lets its height follow the content;
 * any other type ("FY_SMALL_DIALOG") keeps the small dialog's height.
 */
public class FYBigPopDialog extends FYPlatSmallPoPDialog {

    public static final String FY_ADAPTIVE_DIALOG = "FY_ADAPTIVE_DIALOG";

    private String type;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart so it overrides the height set there. Only the height changes,
        // and a null type keeps the small height.
        if (FY_ADAPTIVE_DIALOG.equals(type)) {
            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(lp);
        }
    }
}
