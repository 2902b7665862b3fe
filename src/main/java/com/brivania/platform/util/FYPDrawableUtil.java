package com.brivania.platform.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivania.core.utils.FYDrawableUtil;

/**
 * The platform's name for core's rounded button background (FYDrawableUtil).
 */
public class FYPDrawableUtil {

    public static Drawable getDrawable(Context context, int type, int radius, int color) {
        // Arguments pass straight to core's FYDrawableUtil; type and radius mean what they mean
        // there.
        return FYDrawableUtil.getDrawable(context, type, radius, color);
    }
}
