package gbsdk.common.host;

/** Work run once when the service registry is set up (ServiceManager.init). */
public interface ServiceInitTask {
    /**
     * ServiceModuleLoader.init runs these in list order on its caller's thread.
     */
    void run();
}
