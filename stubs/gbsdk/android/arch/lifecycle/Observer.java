package gbsdk.android.arch.lifecycle;

/** Stand-in for the relocated lifecycle Observer (outside code): told each new value of a LiveData. */
public interface Observer<T> {
    void onChanged(T t);
}
