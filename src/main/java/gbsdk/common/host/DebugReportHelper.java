/*
 * Posts a debug report off the main thread and shows the outcome as a toast on the main thread.
 * report may redirect the target to the configured host and sends the JSON through HttpJson. It
 * treats an answer code of 0 as success. getAppName returns the application label.
 */
package gbsdk.common.host;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR;

import org.json.JSONObject;

/**
 * Sends the debug screens' reports (POST of a JSON body) and toasts the outcome. Where the SDK
 * config names a host backend (host_url), the report goes to that server, same path.
 */
public final class DebugReportHelper {
    public static final DebugReportHelper instance = new DebugReportHelper();
    private static final String TAG = "DebugReportHelper";

    private DebugReportHelper() {
    }

    public String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public void report(final String url, final String json, final Activity activity) {
        // The application context is kept for the background work and the toast instead of the
        // activity.
        final Context app = activity.getApplicationContext();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    String target = url;
                    String hostUrl = HostSettings.hostUrl(app);
                    if (hostUrl != null) {
                        Uri uri = Uri.parse(url);
                        // Only the encoded path is kept. For a url with path /debug/report and
                        // query ?v=1, the target becomes host_url followed by /debug/report, and
                        // the query is lost.
                        target = hostUrl + uri.getEncodedPath();
                    }
                    JSONObject answer = new JSONObject(HttpJson.call(target, json));
                    // A missing code field counts as -1, so the report shows as failed with the
                    // server message, which is empty if absent.
                    message = answer.optInt("code", -1) == 0
                            ? app.getString(DynamicR.getResId("gbsdk_debug_report_success", "string"))
                            : app.getString(DynamicR.getResId("gbsdk_debug_report_failed", "string"), answer.optString("message"));
                } catch (Exception e) {
                    ALogger.w(TAG, "report failed", e);
                    // Non-JSON answers, HTTP errors thrown by HttpJson and network failures all
                    // land here; a null exception message becomes the text null.
                    message = app.getString(DynamicR.getResId("gbsdk_debug_report_failed", "string"), String.valueOf(e.getMessage()));
                }
                // message is assigned in two branches, so a final copy is needed for the
                // main-thread Runnable.
                final String toast = message;
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(app, toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
