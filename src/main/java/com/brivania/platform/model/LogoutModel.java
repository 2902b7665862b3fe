package com.brivania.platform.model;

/**
 * A server status that ends the flow (3110617: the login is no longer valid), with the server's message.
 */
public class LogoutModel {
    /**
     * The status that ended the flow, such as 3110617; UserExitModel reuses this pair for its own
     * statuses.
     */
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
