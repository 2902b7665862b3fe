package gbsdk.android.arch.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the relocated lifecycle (outside code): the owner's current state, set by the owner,
 * with listeners told of every change.
 */
public class Lifecycle {
    public enum State { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

    private State state = State.INITIALIZED;
    private final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();

    public State getCurrentState() {
        return state;
    }

    /**
     * The library's abstract Lifecycle has no such setter.
     */
    public void setCurrentState(State state) {
        this.state = state;
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }
}
