package gbsdk.android.arch.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the relocated LiveData (outside code): holds a value and hands each new one to the
 * observers whose owner is started or resumed (an owner that becomes active gets the latest value);
 * observers of a destroyed owner are dropped.
 */
public abstract class LiveData<T> {
    private final CopyOnWriteArrayList<Runnable> bindings = new CopyOnWriteArrayList<>();
    private T value;
    private int version;

    public void observe(LifecycleOwner owner, final Observer<? super T> observer) {
        final Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        Runnable binding = new Runnable() {
            private int seen;

            @Override
            public void run() {
                Lifecycle.State state = lifecycle.getCurrentState();
                if (state == Lifecycle.State.DESTROYED) {
                    lifecycle.removeListener(this);
                    bindings.remove(this);
                } else if (state.compareTo(Lifecycle.State.STARTED) >= 0 && seen < version) {
                    seen = version;
                    observer.onChanged(value);
                }
            }
        };
        bindings.add(binding);
        lifecycle.addListener(binding);
        binding.run();
    }

    /** Main thread only. */
    protected void setValue(T value) {
        // Nothing checks the thread here; the library throws IllegalStateException off the main
        // thread.
        this.value = value;
        version++;
        for (Runnable binding : bindings) {
            binding.run();
        }
    }
}
