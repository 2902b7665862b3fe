package gbsdk.common.host;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's init state. Prepare is done once both the plugin framework and the init switches are
 * prepared: the transition then runs once and the work waiting for it follows. Init comes after.
 */
public final class InitStateManager {
    public static final InitStateManager INSTANCE = new InitStateManager();

    public enum State {
        NONE("none"), PREPARED("prepared"), INITED("inited");

        private final String stateName;

        State(String stateName) {
            this.stateName = stateName;
        }

        public String getStateName() {
            return stateName;
        }
    }

    private volatile State state = State.NONE;
    private boolean zeusPrepared;
    private boolean switchPrepared;
    private final List<Runnable> waiting = new ArrayList<>();

    private InitStateManager() {
    }

    /**
     * The flag is set under the lock and then tryPrepared checks both; whichever of the two calls
     * comes second completes prepare.
     */
    public void onZeusPrepared(Runnable toPrepared) {
        synchronized (this) {
            zeusPrepared = true;
        }
        tryPrepared(toPrepared);
    }

    public void onSwitchPrepared(Runnable toPrepared) {
        synchronized (this) {
            switchPrepared = true;
        }
        tryPrepared(toPrepared);
    }

    private void tryPrepared(Runnable toPrepared) {
        List<Runnable> ready;
        synchronized (this) {
            // Only the first call to see both flags while the state is NONE gets past this check,
            // so the transition runs once. The other call's toPrepared never runs.
            if (!zeusPrepared || !switchPrepared || state != State.NONE) {
                return;
            }
            // Runs under the lock, so runWhenPrepared callers wait for it. If it throws, the state
            // stays NONE and queued work keeps waiting.
            toPrepared.run();
            state = State.PREPARED;
            // Copied and cleared under the lock, then run outside it in queued order, so those
            // runnables can call back into this object.
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable runnable : ready) {
            runnable.run();
        }
    }

    /** Runs now once prepared, or else as soon as prepare is done. */
    public void runWhenPrepared(Runnable runnable) {
        synchronized (this) {
            if (state == State.NONE) {
                waiting.add(runnable);
                return;
            }
        }
        // Runs on the caller's thread, outside the lock, and may start before earlier queued work
        // has finished.
        runnable.run();
    }

    public void setInited() {
        // There is no state check, so INITED is set from any state; runWhenPrepared treats INITED
        // like PREPARED.
        state = State.INITED;
    }

    public boolean isInited() {
        return state == State.INITED;
    }

    public State getState() {
        return state;
    }
}
