package com.brivania.platform.model;

/**
 * The server configuration (/config/get): default login type (2 WeChat, 3 QQ, 4 TapTap, else
 * phone), one-click login switch (1 = on) and the page URLs.
 */
public class InitModel {
    /**
     * Field names must stay exactly the /config/get keys; a key the server leaves out keeps 0 or
     * null here.
     */
    private int default_login_type;
    private int enable_mobile_login_android;
    private String privacy_url;
    private String service_url;
    private String deregistration_url_h5;
    private String game_deregistration_protocol;

    public int getDefault_login_type() {
        return default_login_type;
    }

    public int getEnable_mobile_login_android() {
        return enable_mobile_login_android;
    }

    public String getPrivacy_url() {
        return privacy_url;
    }

    public String getService_url() {
        return service_url;
    }

    public String getDeregistration_url_h5() {
        return deregistration_url_h5;
    }

    public String getGame_deregistration_protocol() {
        return game_deregistration_protocol;
    }
}
