package gbsdk.common.host;

import com.bytedance.applog.ISessionObserver;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/** Keeps the id of the current AppLog session in CommonCoreData. */
public class AppLogSessionObserver implements ISessionObserver {
    @Override
    public void onSessionStart(long id, String sessionId) {
        // Only the session string is kept; the numeric id is dropped. Each new session overwrites
        // the last one.
        CommonCoreData.getInstance().setSessionValue(sessionId);
    }
}
