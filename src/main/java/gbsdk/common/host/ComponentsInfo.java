package gbsdk.common.host;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/** The SDK components present in the app: the service modules it ships. */
public class ComponentsInfo {
    private final Context context;

    public ComponentsInfo(Context context) {
        // Keeps the application context, so this object can outlive the activity it was made from.
        this.context = context.getApplicationContext();
    }

    public List<String> getComponentsList() {
        // Arrays.asList gives a fixed-size list, so adding to or removing from it throws.
        return Arrays.asList(ServiceModuleLoader.INSTANCE.getModules(context));
    }
}
