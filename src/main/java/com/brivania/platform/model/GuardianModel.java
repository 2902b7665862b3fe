package com.brivania.platform.model;

/**
 * A guardian real-name result (/certification/guardian): guardian_token goes with the player's
 * to /certification/submit.
 */
public class GuardianModel {
    private String guardian_token;
    private int guardian_status;
    private String birthday_encrypted;

    public String getGuardian_token() {
        return guardian_token;
    }
}
