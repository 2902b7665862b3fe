package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ConfigJsonParser;

public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    /** Whether the game's SDK config marks this build as a test package (osdk_pkg_type 1). */
    public static boolean isLocalTest(Context context) {
        // Every osdk_pkg_type other than OSDK_PKG_TYPE_TEST gives false.
        return ConfigJsonParser.parse(context, CommonConfig.class).osdkPkgType == CommonConfig.OSDK_PKG_TYPE_TEST;
    }
}
