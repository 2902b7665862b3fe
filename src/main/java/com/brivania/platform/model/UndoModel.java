package com.brivania.platform.model;

/**
 * An account in its deregistration cooling-off period (status 3101611): the account and a token
 * that may revoke the deregistration.
 */
public class UndoModel {
    /**
     * Both values go unchanged to the revoke and new-account requests of
     * NavigaterUtil.doLoginUndoDialog.
     */
    private String union_id;
    private String token;

    public String getUnion_id() {
        return union_id;
    }

    public String getToken() {
        return token;
    }
}
