package com.bytedance.ttgame.tob.framework.dynamic_r;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;

/** Resource ids looked up by name in the app's resources; 0 when there is none. */
public final class DynamicR {

    private DynamicR() {
    }

    /** type is "layout", "id", "string", … */
    public static int getResId(String name, String type) {
        // FrameworkInit must already hold a context before the first call.
        Context context = FrameworkInit.INSTANCE.getContext();
        // getIdentifier searches by name, which is slower than a compiled R id. A misspelt name or
        // type gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
