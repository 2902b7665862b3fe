package com.brivania.core.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class FYDrawableUtil {

    /**
     * A rounded button background: style 1 filled with the colour, style 2 a 1dp outline of it;
     * radius in dp.
     */
    public static Drawable getDrawable(Context context, int style, int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(FYDisplayUtil.dpToPxInt(context, radius));
        // Any style other than 2 is filled.
        if (style == 2) {
            // The outline leaves the inside transparent.
            drawable.setStroke(FYDisplayUtil.dpToPxInt(context, 1), color);
        } else {
            drawable.setColor(color);
        }
        return drawable;
    }
}
