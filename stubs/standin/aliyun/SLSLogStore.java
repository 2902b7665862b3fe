package standin.aliyun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Aliyun Log Service (SLS) log store and its Android producer SDK, which can't be
 * had here: records handed to it are kept in memory, in order, for the life of the process.
 */
public final class SLSLogStore {

    public static final class Record {
        public final String project;
        public final String logStore;
        public final String topic;
        public final String source;
        public final Map<String, String> contents;

        Record(String project, String logStore, String topic, String source, Map<String, String> contents) {
            this.project = project;
            this.logStore = logStore;
            this.topic = topic;
            this.source = source;
            this.contents = contents;
        }
    }

    private static final List<Record> records = new ArrayList<>();

    private SLSLogStore() {
    }

    public static synchronized void put(String project, String logStore, String topic, String source,
                                        Map<String, String> contents) {
        records.add(new Record(project, logStore, topic, source, Collections.unmodifiableMap(contents)));
    }
}
