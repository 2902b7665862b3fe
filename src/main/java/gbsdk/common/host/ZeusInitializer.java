package gbsdk.common.host;

import android.app.Application;
import android.content.Context;

import com.volcengine.zeus.Zeus;

/** Sets up the plugin framework at prepare; no plugin is shipped to load, so it is ready at once. */
public final class ZeusInitializer {
    public static final ZeusInitializer INSTANCE = new ZeusInitializer();

    private ZeusInitializer() {
    }

    public void prepare(Context context, Runnable onSuccess) {
        // A repeated prepare skips init. onSuccess then runs at once on the caller's thread.
        if (!Zeus.hasInit()) {
            // The cast needs the application context to be an Application.
            Zeus.init((Application) context.getApplicationContext());
        }
        onSuccess.run();
    }
}
