/*
 * Returns the current process name as ProcessUtils resolves it from the framework context, which
 * FrameworkInit must already hold.
 */
package gbsdk.common.host;

import com.bytedance.ttgame.tob.common.host.framework.FrameworkInit;
import com.bytedance.ttgame.tob.gradle.compliance.ProcessUtils;

public final class ProcessNameUtils {

    private ProcessNameUtils() {
    }

    public static String getCurrentProcessName() {
        return ProcessUtils.getCurProcessName(FrameworkInit.INSTANCE.getContext());
    }
}
