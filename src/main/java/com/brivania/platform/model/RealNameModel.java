package com.brivania.platform.model;

/**
 * A player real-name result (/certification/player): guardian_status 2 means a guardian must
 * consent; player_token goes with the guardian's to /certification/submit.
 */
public class RealNameModel {
    /**
     * Names are the /certification/player JSON keys; renaming one leaves that value unset after
     * parsing.
     */
    private String player_token;
    private int guardian_status;
    private String birthday_encrypted;

    public String getPlayer_token() {
        return player_token;
    }

    public int getGuardian_status() {
        return guardian_status;
    }

    public String getBirthday_encrypted() {
        return birthday_encrypted;
    }
}
