package com.brivania.platform.model;

/**
 * A login as the account server answers it (the "data" of /mobile/login, /wechat/login,
 * /fast/login, ...). An empty instance stands for "not logged in"; the game gets every field as
 * JSON.
 */
public class LoginModel {
    private String token;
    private String union_id;
    private String open_id;
    private String username;
    /**
     * These two have no getters, yet still reach the game, since the whole object goes out as
     * JSON.
     */
    private int certification_status;
    private int guardian_status;

    public String getToken() {
        return token;
    }

    public String getUnion_id() {
        return union_id;
    }

    public String getOpen_id() {
        return open_id;
    }

    public String getUsername() {
        return username;
    }
}
