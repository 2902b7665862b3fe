/*
 * The switches are fetched on the network executor. The URL carries the app id, the osdk type, the
 * package and the host version. The raw answer is saved in SettingsResponse.latest before parsing.
 * Only a code of 0 turns the "data" object into InitSwitchData. onCompleted is posted to the main
 * thread in every case that raises an Exception, so whatever waits on it is not blocked by a
 * network or parse error.
 */
package gbsdk.common.host;

import android.content.Context;
import android.net.Uri;

import com.bytedance.ttgame.tob.common.host.api.config.InitSwitchData;
import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Asks the host backend (host_url of the SDK config + /gsdk/init_switch) for the init switches at
 * prepare, keeps them with CommonCoreData.setInitSwitchData, and then calls back on the main
 * thread. A failed request leaves no switch data, and the callback still comes.
 */
public final class InitSwitchRequester {
    private static final String TAG = "InitSwitchRequester";
    private static final InitSwitchRequester INSTANCE = new InitSwitchRequester();

    public static final class Companion {
        private Companion() {
        }

        public static InitSwitchRequester getInstance() {
            return INSTANCE;
        }
    }

    private InitSwitchRequester() {
    }

    /**
     * CommonCoreData must already hold its config; when it does not, the field read throws inside
     * the try, the error is logged, and completion still runs.
     */
    public void request(Context context, final Runnable onCompleted) {
        // The application context is used, so the background task holds no Activity.
        final Context app = context.getApplicationContext();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CommonConfig config = CommonCoreData.getInstance().getConfig();
                    // appendQueryParameter percent-encodes each value; for example, a host of
                    // "<host>" gives
                    // "<host>/gsdk/init_switch?app_id=..&osdk_type=..&package_name=..&sdk_version=..".
                    String url = Uri.parse(HostSettings.hostUrl(app) + "/gsdk/init_switch").buildUpon()
                            .appendQueryParameter("app_id", config.appId)
                            .appendQueryParameter("osdk_type", config.osdkType)
                            .appendQueryParameter("package_name", app.getPackageName())
                            .appendQueryParameter("sdk_version", CommonCoreData.getInstance().getHostVersion().first)
                            .build().toString();
                    String answer = HttpJson.call(url, null);
                    // The answer is kept before parsing, so one that is not JSON, or that has a
                    // nonzero code, is still stored as received.
                    SettingsResponse.latest = answer;
                    JSONObject json = new JSONObject(answer);
                    // A missing "code" reads as -1, so only an explicit 0 counts as success; a 0
                    // with no "data" object throws and is logged by the catch.
                    if (json.optInt("code", -1) == 0) {
                        CommonCoreData.getInstance().setInitSwitchData(
                                new Gson().fromJson(json.getJSONObject("data").toString(), InitSwitchData.class));
                    } else {
                        ALogger.w(TAG, "init switch refused: " + json.optString("message"));
                    }
                } catch (Exception e) {
                    ALogger.w(TAG, "init switch request failed", e);
                }
                // This sits outside the try, so it runs after success, refusal and caught
                // exceptions alike.
                AppExecutors.getInstance().mainThread().execute(onCompleted);
            }
        });
    }
}
