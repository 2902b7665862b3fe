package com.brivania.platform.model;

/**
 * A server status that ends the flow (3101408/3101410, 3101611/3101612: the player must leave), with the server's message.
 */
public class UserExitModel {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
