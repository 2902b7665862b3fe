/*
 * Holds the start values of the privacy flow in one shared instance: ids, app key, protocol titles
 * and permissions. Callers write them through the setters and the pages read them back. A value is
 * null until it is set and keeps its value until it is set again.
 */
package com.brivania.privacy.bean;

import java.util.ArrayList;

/**
 * The start values of the current privacy flow, kept for the consent and permission pages.
 */
public class FYPRInitInfo {
    private static FYPRInitInfo instance;

    private String appId;
    private String appKey;
    private String channelId;
    private ArrayList<String> protocolTitles;
    private ArrayList<FYPRPermissionInfo> mPermissionInfos;

    /**
     * Made on the first call; every later call returns that same object.
     */
    public static FYPRInitInfo getInstance() {
        if (instance == null) {
            instance = new FYPRInitInfo();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The app key is only written; this class has no getter for it.
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Returns the stored list itself, so a caller's edits change the shared values.
     */
    public ArrayList<String> getProtocolTitles() {
        return protocolTitles;
    }

    public void setProtocolTitles(ArrayList<String> protocolTitles) {
        this.protocolTitles = protocolTitles;
    }

    public ArrayList<FYPRPermissionInfo> getmPermissionInfos() {
        return mPermissionInfos;
    }

    public void setmPermissionInfos(ArrayList<FYPRPermissionInfo> mPermissionInfos) {
        this.mPermissionInfos = mPermissionInfos;
    }
}
