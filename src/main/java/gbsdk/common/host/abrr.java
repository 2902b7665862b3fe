package gbsdk.common.host;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** The SDK components present in the app: the service modules it ships. */
public class abrr {
    private final Context context;

    public abrr(Context context) {
        this.context = context.getApplicationContext();
    }

    public List<String> dE() {
        return Arrays.asList(ServiceModuleLoader.INSTANCE.getModules(context));
    }
}
