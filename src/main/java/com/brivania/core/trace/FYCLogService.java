package com.brivania.core.trace;

import com.brivania.core.networkservice.FYNetErrorResponse;
import com.brivania.core.utils.FYJSONUtils;
import com.brivania.core.utils.FYLog;

import org.json.JSONObject;

import java.util.Map;

/**
 * Event trace: a Builder collects one event (project, version, event id, description, level,
 * chain and extras) and report() writes it as one JSON line through FYLog.
 */
public class FYCLogService {

    public static class Builder {

        /**
         * Kept apart until report, which puts extra into event under "extra".
         */
        private final JSONObject event = new JSONObject();
        private final JSONObject extra = new JSONObject();

        public Builder projectVersion(String projectVersion) {
            return put(event, "project_version", projectVersion);
        }

        public Builder project(String project) {
            return put(event, "project", project);
        }

        public Builder eventId(String eventId) {
            return put(event, "event_id", eventId);
        }

        public Builder desc(String desc) {
            return put(event, "desc", desc);
        }

        public Builder level(String level) {
            return put(event, "level", level);
        }

        public Builder chain(String chain) {
            return put(event, "chain", chain);
        }

        public Builder addExtra(String key, String value) {
            return put(extra, key, value);
        }

        /** A JSON text is kept as JSON; any other text as it is. */
        public Builder addJsonExtra(String key, String jsonText) {
            JSONObject json = FYJSONUtils.jsonToJSONObject(jsonText);
            // Only a JSON object is kept as JSON; an array text such as "[1,2]" stays plain text.
            return put(extra, key, json != null ? json : jsonText);
        }

        /** The HTTP code of an FYVolley / NetworkRequestService network info map. */
        public Builder addNetCodeExtra(Map netInfo) {
            // -1 when the map is null or holds no Integer code.
            return put(extra, "net_code", new FYNetErrorResponse(netInfo, false).getNetCode());
        }

        public void report() {
            // Writes the builder's current state; the builder keeps its values, so a second report
            // writes the line again.
            put(event, "extra", extra);
            FYLog.d("trace " + event);
        }

        /** A report of one network request. */
        public void netWorkReport() {
            // Set before report, so "type":"network" is in the written line.
            put(event, "type", "network");
            report();
        }

        private Builder put(JSONObject target, String key, Object value) {
            try {
                // null is stored as "", so the key always appears in the line.
                target.put(key, value == null ? "" : value);
            } catch (Exception ignored) {
            }
            return this;
        }
    }
}
