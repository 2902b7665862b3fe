package com.brivania.platform.model;

/**
 * A guardian real-name result (/certification/guardian): guardian_token goes with the player's
 * to /certification/submit.
 */
public class GuardianModel {
    /**
     * There is no setter, so only deserialisation fills it. Renaming the field breaks the mapping.
     */
    private String guardian_token;

    public String getGuardian_token() {
        return guardian_token;
    }
}
