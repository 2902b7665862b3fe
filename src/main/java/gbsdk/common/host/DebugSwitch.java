package gbsdk.common.host;

/** Whether the debug screens may open; set from the SDK config at prepare (HostInitHelper). */
public final class DebugSwitch {
    private static final DebugSwitch INSTANCE = new DebugSwitch();

    /**
     * volatile so that a value set at prepare is seen by other threads.
     */
    public volatile boolean debugEnabled;

    private DebugSwitch() {
    }

    public static DebugSwitch getInstance() {
        return INSTANCE;
    }
}
