/*
 * Holds the anti-addiction settings as plain fields with getters and setters: two URLs, a ping
 * interval, an on/off flag and three tip texts. Every String getter passes its field through
 * clearNull, while the int and boolean getters return their fields as stored, so they read 0 and
 * false until set.
 */
package com.brivania.antiaddiction.model;

import com.brivania.core.utils.FYStringUtils;

public class FYANInitConfig {

    private String problem_url;
    private int ping_interval;
    private boolean enable_anti_addiction;
    private String health_tip;
    private String health_tip_title;
    private String addiction_tip_title;
    private String children_privacy_url;

    public String getProblem_url() {
        return FYStringUtils.clearNull(problem_url);
    }

    public void setProblem_url(String problem_url) {
        this.problem_url = problem_url;
    }

    /**
     * No unit is fixed in this class; the value is returned exactly as set, or 0 if never set.
     */
    public int getPing_interval() {
        return ping_interval;
    }

    public void setPing_interval(int ping_interval) {
        this.ping_interval = ping_interval;
    }

    /**
     * Reads false unless the setter has run, since a boolean field starts out false.
     */
    public boolean isEnable_anti_addiction() {
        return enable_anti_addiction;
    }

    public void setEnable_anti_addiction(boolean enable_anti_addiction) {
        this.enable_anti_addiction = enable_anti_addiction;
    }

    public String getHealth_tip() {
        return FYStringUtils.clearNull(health_tip);
    }

    public void setHealth_tip(String health_tip) {
        this.health_tip = health_tip;
    }

    public String getHealth_tip_title() {
        return FYStringUtils.clearNull(health_tip_title);
    }

    public void setHealth_tip_title(String health_tip_title) {
        this.health_tip_title = health_tip_title;
    }

    /**
     * FYANNavigater reads this title for its tip dialogs and uses a fixed title instead when it
     * comes back empty.
     */
    public String getAddiction_tip_title() {
        return FYStringUtils.clearNull(addiction_tip_title);
    }

    public void setAddiction_tip_title(String addiction_tip_title) {
        this.addiction_tip_title = addiction_tip_title;
    }

    public String getChildren_privacy_url() {
        return FYStringUtils.clearNull(children_privacy_url);
    }

    public void setChildren_privacy_url(String children_privacy_url) {
        this.children_privacy_url = children_privacy_url;
    }
}
