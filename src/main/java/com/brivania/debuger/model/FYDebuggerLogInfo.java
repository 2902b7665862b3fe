/*
 * A log line filled through setters; FYDebugger.log keeps it and writes its toString through
 * FYLog.
 */
package com.brivania.debuger.model;

/**
 * One line of the debugger's call log: sdk, module, method, message, status text, params and time.
 */
public class FYDebuggerLogInfo {
    private String sdk;
    private String module;
    private String method;
    private String message;
    private String status;
    private String params;
    private String time;

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The time comes first and there is no url: time "12:00:01", sdk "core", module "user",
        // method "login", status "ok", with params and message unset, gives "12:00:01
        // core/user.login ok params:null message:null".
        return time + " " + sdk + "/" + module + "." + method + " " + status + " params:" + params
                + " message:" + message;
    }
}
