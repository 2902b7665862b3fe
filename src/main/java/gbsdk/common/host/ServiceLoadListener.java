package gbsdk.common.host;

/** Told once when ServiceManager first creates the service it waits for. */
public interface ServiceLoadListener<T> {
    /**
     * Receives the instance ServiceManager just created for the awaited service.
     */
    void onServiceLoaded(T service);
}
