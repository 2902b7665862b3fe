package gbsdk.common.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/**
 * The channel block written into the APK when it is packaged for a channel: manifest meta-data
 * (gbsdk_apk_attribution, gbsdk_ticket_id, gbsdk_env, …). null for a value that is not there.
 */
public final class ApkChannelInfo {

    private ApkChannelInfo() {
    }

    /** APK attribution. */
    public static String getApkAttribution() {
        return read("gbsdk_apk_attribution");
    }

    public static String getTicketId() {
        return read("gbsdk_ticket_id");
    }

    /** Environment the APK was packaged for ("cloud_game" for cloud games). */
    public static String getEnvironment() {
        return read("gbsdk_env");
    }

    /**
     * Reads the manifest meta-data on every call. getString gives null for a missing key, and also
     * for a value that isn't a string, such as a number.
     */
    public static String read(String key) {
        Context context = CommonCoreData.getInstance().getAppContext();
        // Until CommonCoreData has a context, every value reads as null.
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
