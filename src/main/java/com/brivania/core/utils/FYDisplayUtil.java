package com.brivania.core.utils;

import android.content.Context;

public class FYDisplayUtil {

    /**
     * Scales dp by the screen density and rounds: 10dp at density 2.75 gives 27.5 + 0.5, cast to
     * 28.
     */
    public static int dpToPxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
