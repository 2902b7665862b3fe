/*
 * Server verdict after guardian consent: an action code and its message, with no setters and
 * fields named as the JSON keys.
 */
package com.brivania.antiaddiction.model;

import com.brivania.core.utils.FYStringUtils;

/**
 * Server verdict after the guardian consent is submitted.
 */
public class FYSubGuardianRealNameResult {
    private int client_action;
    private String client_action_msg;

    public String getClient_action_msg() {
        return FYStringUtils.clearNull(client_action_msg);
    }

    /**
     * 0 when the reply set no action.
     */
    public int getClient_action() {
        return client_action;
    }
}
