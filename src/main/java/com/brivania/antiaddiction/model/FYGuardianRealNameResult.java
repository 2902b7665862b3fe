/*
 * Plain holder for a guardian real-name result: a need_ack flag, a guardian token and an ack
 * message, each with a getter and a setter.
 */
package com.brivania.antiaddiction.model;

public class FYGuardianRealNameResult {
    // 是否二次认证
    private boolean need_ack;
    private String guardian_token;
    private String guardian_ack_msg;


    public boolean isNeed_ack() {
        return need_ack;
    }

    public void setNeed_ack(boolean need_ack) {
        this.need_ack = need_ack;
    }

    /**
     * Returned as stored, without clearNull, so a token that was never set comes back null.
     */
    public String getGuardian_token() {
        return guardian_token;
    }

    public void setGuardian_token(String guardian_token) {
        this.guardian_token = guardian_token;
    }

    public String getGuardian_ack_msg() {
        return guardian_ack_msg;
    }

    public void setGuardian_ack_msg(String guardian_ack_msg) {
        this.guardian_ack_msg = guardian_ack_msg;
    }
}
