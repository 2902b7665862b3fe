package gbsdk.common.host;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

/** Guard run before each event is sent: events can only go out once the core data is set up. */
public final class EventSendGuard {
    public static final EventSendGuard INSTANCE = new EventSendGuard();

    private EventSendGuard() {
    }

    public void checkInitialised() {
        // Throws rather than returning false, so an event sent too early fails at its caller.
        if (CommonCoreData.getInstance().getAppContext() == null) {
            throw new IllegalStateException("CommonCoreData is not initialised");
        }
    }
}
