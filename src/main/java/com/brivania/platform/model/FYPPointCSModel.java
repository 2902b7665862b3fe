/*
 * Plain holder for one call's timing: a caller sets the tag, start and end times, connect flag and
 * an extra map, then reads them back unchanged.
 */
package com.brivania.platform.model;

import java.util.Map;

/**
 * Timing of one account-server call, turned into a cs_latency event by FYPPointReport.
 */
public class FYPPointCSModel {
    private String tag;
    private long startTime;
    /**
     * Start and end are stored separately, so a duration is endTime minus startTime, for example
     * 1250 - 1000 = 250.
     */
    private long endTime;
    private boolean connect;
    /**
     * A raw Map: any keys and values are accepted, and nothing here checks them.
     */
    private Map map;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }
}
