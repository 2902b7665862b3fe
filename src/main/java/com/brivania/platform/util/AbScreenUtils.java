package com.brivania.platform.util;

import android.content.Context;

import com.brivania.core.utils.FYDisplayUtil;

/**
 * Screen sizes (core's FYDisplayUtil under the name the user-center pages use).
 */
public class AbScreenUtils {

    public static int dp2px(Context context, float dp) {
        // Passes straight to core: at density 2.0, 10 dp gives 20 px.
        return FYDisplayUtil.dpToPxInt(context, dp);
    }
}
