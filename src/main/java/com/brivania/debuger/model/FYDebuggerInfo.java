/*
 * A record of one call, filled through setters and read only through toString, which
 * FYDebugger.send writes through FYLog.
 */
package com.brivania.debuger.model;

/**
 * One call as sent to the debugger: sdk, module, method, params, url, message and its status
 * ("success"/"false") with a display text.
 */
public class FYDebuggerInfo {
    private String sdk;
    private String module;
    private String method;
    private String params;
    private String url;
    private String message;
    private String status;
    private String statusText;

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    @Override
    public String toString() {
        // Example: sdk "core", module "user", method "login", status "success", statusText "ok",
        // and nothing else set, gives "core/user.login success(ok) params:null url:null
        // message:null".
        return sdk + "/" + module + "." + method + " " + status + "(" + statusText + ") params:" + params
                + " url:" + url + " message:" + message;
    }
}
