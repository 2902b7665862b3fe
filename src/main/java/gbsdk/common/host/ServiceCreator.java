package gbsdk.common.host;

/** Builds a service for ServiceManager.registerService(Class, ServiceCreator). */
public interface ServiceCreator<T> {
    /**
     * Returns the instance to register as the service of type T.
     */
    T create();
}
