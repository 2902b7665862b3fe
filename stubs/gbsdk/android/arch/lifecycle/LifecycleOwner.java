package gbsdk.android.arch.lifecycle;

/** Stand-in for the relocated lifecycle owner (outside code): a screen whose lifecycle can be watched. */
public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
