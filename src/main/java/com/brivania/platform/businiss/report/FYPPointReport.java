/*
 * Front door for tracking events: track forwards a non-null FYPPointReportModel to the
 * FYPPointReportService singleton. httpSerViceTrack turns a connection-timing model into a
 * cs_latency event (id 1001, module base), whose JSON properties carry the tag, start and end
 * times and a result code, then sends it down the same track path. Both classes are lazily created
 * singletons reached through getInstance.
 */
package com.brivania.platform.businiss.report;

import com.brivania.core.networkservice.FYNetErrorResponse;
import com.brivania.platform.model.FYPPointCSModel;
import com.brivania.platform.model.FYPPointReportModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 埋点控制类
 */
public class FYPPointReport {
    /**
     * 单例
     */
    private static FYPPointReport ins;

    public static FYPPointReport getInstance() {
        if (ins == null) {
            ins = new FYPPointReport();
        }
        return ins;
    }

    private FYPPointReport() {
    }

    public void track(FYPPointReportModel model) {
        // The null check lives here because FYPPointReportService.track reads the model's event id
        // without checking for null.
        if (model != null) {
            FYPPointReportService.getInstance().track(model);
        }
    }

    public void httpSerViceTrack(FYPPointCSModel model) {
        if (model == null) {
            return;
        }
        String start_time = String.valueOf(model.getStartTime());
        String end_time = String.valueOf(model.getEndTime());
        String type = model.getTag();
        Map params = model.getMap();
        FYNetErrorResponse response = new FYNetErrorResponse(params, false);
        String result;
        // Result codes: connected with net code 200 gives "1", connected with any other code gives
        // "0", and not connected gives "2" whatever the response holds; e.g. isConnect true with
        // code 404 yields "0".
        if (model.isConnect()) {//连接上了CS
            if (response.getNetCode() == 200) {
                result = "1";
            } else {
                result = "0";
            }
        } else {//未连接上CS
            result = "2";
        }
        Map<String, Object> properties = new HashMap<>();
        properties.put("tag", type);
        properties.put("start_time", start_time);
        properties.put("end_time", end_time);
        properties.put("result", result);
        JSONObject jsonObj = new JSONObject(properties);
        String propertiesJson = jsonObj.toString();
        FYPPointReportModel latencyModel = new FYPPointReportModel();
        latencyModel.setEventId("1001");
        latencyModel.setEventName("cs_latency");
        latencyModel.setProperties(propertiesJson);
        latencyModel.setModule("base");
        track(latencyModel);
    }
}
