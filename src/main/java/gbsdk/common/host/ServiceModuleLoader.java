package gbsdk.common.host;

import android.content.Context;

import java.io.IOException;
import java.util.List;

/**
 * Where ServiceManager finds service classes and modules: classes come from the app's own class
 * loader; the modules are the names listed in the assets folder gbsdk_services (none when absent).
 */
public final class ServiceModuleLoader {
    public static final ServiceModuleLoader INSTANCE = new ServiceModuleLoader();
    private static final String MODULES_DIR = "gbsdk_services";

    private ServiceModuleLoader() {
    }

    public void init(List<ServiceInitTask> initTasks) {
        // A null list means no tasks. A task that throws stops the ones after it.
        if (initTasks != null) {
            for (ServiceInitTask task : initTasks) {
                task.run();
            }
        }
    }

    public String[] getModules(Context context) {
        try {
            // Entry names in the assets folder; a missing folder or an IOException yields an empty
            // array.
            String[] modules = context.getAssets().list(MODULES_DIR);
            return modules == null ? new String[0] : modules;
        } catch (IOException e) {
            return new String[0];
        }
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        // Initializes the class on load and resolves it only through this class's loader, not the
        // thread's context loader.
        return Class.forName(className, true, ServiceModuleLoader.class.getClassLoader());
    }
}
