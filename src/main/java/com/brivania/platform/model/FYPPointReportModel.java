/*
 * Plain holder for one tracking event, filled through setters and read through getters; nothing
 * here validates or combines the fields.
 */
package com.brivania.platform.model;

/**
 * One tracking event: id, name, module and its properties as JSON text.
 */
public class FYPPointReportModel {
    private String eventId;
    private String eventName;
    /**
     * Held as text rather than a map, so a reader must parse it again to get a single property.
     */
    private String properties;
    private String module;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
