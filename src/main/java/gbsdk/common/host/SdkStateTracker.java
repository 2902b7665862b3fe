/*
 * One shared holder of the SDK's last state; the field is volatile, so a value set on one thread
 * is visible to other threads.
 */
package gbsdk.common.host;

/** Records the SDK's last reported state. */
public final class SdkStateTracker {
    public static final SdkStateTracker instance = new SdkStateTracker();

    public enum State { INIT_FAIL }

    private volatile State state;

    private SdkStateTracker() {
    }

    public void setState(State state) {
        this.state = state;
    }
}
