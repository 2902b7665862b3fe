/*
 * Holds an online check result with the same shape as FYLoginCheckResult: an integer
 * client_action, 0 until set, and a message read back through clearNull.
 */
package com.brivania.antiaddiction.model;

import com.brivania.core.utils.FYStringUtils;

public class FYOnlineCheckResult {
    private int client_action;
    private String client_action_msg;

    public String getClient_action_msg() {
        return FYStringUtils.clearNull(client_action_msg);
    }

    public void setClient_action_msg(String client_action_msg) {
        this.client_action_msg = client_action_msg;
    }

    public int getClient_action() {
        return client_action;
    }

    public void setClient_action(int client_action) {
        this.client_action = client_action;
    }

}
