package com.brivania.privacy.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * What a game passes to FYPrivacy.start: its ids, the titles of its protocols and the permissions
 * to request after consent.
 */
public class FYPRStartInfo {
    private String appId;
    private String appKey;
    private String channelId;
    private ArrayList<String> protocolTitles;
    private ArrayList<FYPRPermissionInfo> permissionInfos;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public ArrayList<String> getProtocolTitles() {
        return protocolTitles;
    }

    public void setProtocolTitles(ArrayList<String> protocolTitles) {
        this.protocolTitles = protocolTitles;
    }

    /** Spelled so by its caller; the same list as setPermissionInfos sets. */
    public ArrayList<FYPRPermissionInfo> getPerissionInfos() {
        return permissionInfos;
    }

    public void setPermissionInfos(ArrayList<FYPRPermissionInfo> permissionInfos) {
        this.permissionInfos = permissionInfos;
    }

    /** The fields as JSON text, for the debugger log; the app key is left out. */
    public String getParams() {
        try {
            JSONArray permissions = new JSONArray();
            // With no permission list, the key still appears, holding an empty array.
            if (permissionInfos != null) {
                for (FYPRPermissionInfo info : permissionInfos) {
                    // JSONObject.put drops a key whose value is null, so a permission without desc
                    // shows its type only.
                    permissions.put(new JSONObject().put("type", info.getType()).put("desc", info.getDesc()));
                }
            }
            // A null appId or channelId is likewise left out of the text.
            return new JSONObject()
                    .put("appId", appId)
                    .put("channelId", channelId)
                    .put("protocolTitles", protocolTitles == null ? new JSONArray() : new JSONArray(protocolTitles))
                    .put("permissionInfos", permissions)
                    .toString();
        } catch (JSONException e) {
            // A JSON failure yields "", so building the log text never throws.
            return "";
        }
    }
}
