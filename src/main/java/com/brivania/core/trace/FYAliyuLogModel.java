/*
 * Settings for FYAliyunLogService: where records go (endpoint, project, log store, directory
 * name), a key pair, the topic and three packet limits kept as ints.
 */
package com.brivania.core.trace;

/**
 * Where and how FYAliyunLogService sends its records: log store address, credentials, topic and
 * packet limits.
 */
public class FYAliyuLogModel {

    private String endpoint;
    private String project;
    /**
     * FYAliyunLogService reads project, log store, topic and this directory name through the
     * getters, and sends the directory name as each record's source.
     */
    private String directryName;
    private String logStore;
    /**
     * The key pair can be set here but has no getter.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String topic;
    /**
     * The timeout, count and byte limits are stored as given, with no range check.
     */
    private int packetTimeout;
    private int packetLogCount;
    private int packetLogBytes;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getDirectryName() {
        return directryName;
    }

    public void setDirectryName(String directryName) {
        this.directryName = directryName;
    }

    public String getLogStore() {
        return logStore;
    }

    public void setLogStore(String logStore) {
        this.logStore = logStore;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
    }

    public void setPacketLogCount(int packetLogCount) {
        this.packetLogCount = packetLogCount;
    }

    public void setPacketLogBytes(int packetLogBytes) {
        this.packetLogBytes = packetLogBytes;
    }
}
