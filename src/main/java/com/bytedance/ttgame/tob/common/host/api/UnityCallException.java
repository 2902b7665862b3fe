package com.bytedance.ttgame.tob.common.host.api;

/** A failed Unity call through GBUnityBridge, with its error code (990 to 996). */
public class UnityCallException extends RuntimeException {
    /**
     * Kept apart from the message so callers can branch on the code.
     */
    private final int code;

    public UnityCallException(int code, String message) {
        super(message);
        this.code = code;
    }

    public UnityCallException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
