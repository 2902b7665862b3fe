/*
 * A process-wide list of caught throwables with their capture time. add inserts at the front, so
 * index 0 is always the newest. getCaches returns a copy, so readers can iterate while crashes
 * keep arriving.
 */
package gbsdk.common.host;

import java.util.ArrayList;
import java.util.List;

/** Crashes caught in this run, newest first, for the crash debug screen. */
public final class CrashCacheStore {
    public static final CrashCacheStore instance = new CrashCacheStore();

    public static final class CrashCache {
        public final Throwable tr;
        /**
         * Epoch milliseconds taken when add ran.
         */
        public final long time;

        CrashCache(Throwable tr, long time) {
            this.tr = tr;
            this.time = time;
        }
    }

    private final List<CrashCache> caches = new ArrayList<>();

    private CrashCacheStore() {
    }

    public synchronized void add(Throwable throwable) {
        caches.add(0, new CrashCache(throwable, System.currentTimeMillis()));
    }

    public synchronized List<CrashCache> getCaches() {
        return new ArrayList<>(caches);
    }
}
