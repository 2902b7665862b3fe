package com.brivania.platform.model;

/**
 * An account in its deregistration cooling-off period (status 3101611): the account, a token
 * that may revoke the deregistration, and when the period ends.
 */
public class UndoModel {
    private String union_id;
    private String token;
    private String username;
    private String deregistration_end_time;

    public String getUnion_id() {
        return union_id;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getDeregistration_end_time() {
        return deregistration_end_time;
    }
}
