package gbsdk.common.host;

/**
 * One step of a plugin update: state 1 nothing to update, 2 failed (restart needed), 3 progress,
 * 4 done, 5 a message; progress 0..100.
 */
public class PluginUpdateState {
    public final int state;
    public final int progress;
    public final String message;

    /**
     * Stored unchecked: nothing here keeps state within 1..5 or progress within 0..100.
     */
    public PluginUpdateState(int state, int progress, String message) {
        this.state = state;
        this.progress = progress;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PluginUpdateState{state=" + state + ", progress=" + progress + ", message=" + message + "}";
    }
}
