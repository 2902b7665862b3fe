package com.brivania.privacy.bean;

/**
 * A permission the game asks for after consent: its Android permission name (type) and why it is
 * needed (desc).
 */
public class FYPRPermissionInfo {
    /**
     * getParams in FYPRStartInfo writes these two fields out under the keys "type" and "desc".
     */
    private String type;
    private String desc;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
