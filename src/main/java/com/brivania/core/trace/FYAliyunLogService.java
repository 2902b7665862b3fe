package com.brivania.core.trace;

import java.util.HashMap;
import java.util.Map;

import standin.aliyun.SLSLogStore;

/**
 * Sends records to the log store named by the registered FYAliyuLogModel (project, store, topic;
 * the directory name is the record's source). Register before adding.
 */
public class FYAliyunLogService {

    private FYAliyuLogModel model;

    public void registerAliyunLog(FYAliyuLogModel model) {
        // Replaces any earlier model; records added afterwards use the new one.
        this.model = model;
    }

    /** Every value is sent as text; flush asks for the record to go out without waiting. */
    public void addLog(Map contents, boolean flush) {
        Map<String, String> record = new HashMap<>();
        for (Object entry : contents.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // Null becomes "", so every value sent is a string.
            record.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        SLSLogStore.put(model.getProject(), model.getLogStore(), model.getTopic(), model.getDirectryName(), record);
    }
}
