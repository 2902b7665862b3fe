package com.brivania.platform.model;

/**
 * The result of the guardian's consent (/certification/submit), handed to the game.
 */
public class GuardianRealNameModel {
    /**
     * Field names are the server's JSON keys and stay in snake case, so renaming one changes what
     * the server's answer fills.
     */
    private int guardian_status;
    private String birthday_encrypted;
}
