/*
 * Holds a player real-name result: a success message, a player token, the client action the server
 * returned with its message, and a check_success flag.
 */
package com.brivania.antiaddiction.model;

public class FYRealNameResult {
    private String success_msg;
    private String player_token;
    // 服务器返回的客户端的操作
    private int client_action;
    private String client_action_msg;
    // 认证是否已经通过
    private boolean check_success;

    /**
     * The getters here return fields as stored, without clearNull, so any String that was never
     * set comes back null.
     */
    public String getPlayer_token() {
        return player_token;
    }

    public void setPlayer_token(String player_token) {
        this.player_token = player_token;
    }

    public String getSuccess_msg() {
        return success_msg;
    }

    public void setSuccess_msg(String success_msg) {
        this.success_msg = success_msg;
    }

    public int getClient_action() {
        return client_action;
    }

    public void setClient_action(int client_action) {
        this.client_action = client_action;
    }

    public String getClient_action_msg() {
        return client_action_msg;
    }

    public void setClient_action_msg(String client_action_msg) {
        this.client_action_msg = client_action_msg;
    }

    /**
     * Reads false by default, so a result whose flag was never set counts as not passed.
     */
    public boolean isCheck_success() {
        return check_success;
    }

    public void setCheck_success(boolean check_success) {
        this.check_success = check_success;
    }
}
