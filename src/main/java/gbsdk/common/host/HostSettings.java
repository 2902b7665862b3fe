package gbsdk.common.host;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.core.ConfigJsonParser;
import com.google.gson.annotations.SerializedName;

/** The host backend's base URL from the SDK config file (key host_url). */
public final class HostSettings {
    /**
     * Filled by ConfigJsonParser through Gson. It is null when the key is absent, and then reports
     * keep their own URL.
     */
    @SerializedName("host_url")
    String hostUrl;

    public static String hostUrl(Context context) {
        return ConfigJsonParser.parse(context, HostSettings.class).hostUrl;
    }
}
