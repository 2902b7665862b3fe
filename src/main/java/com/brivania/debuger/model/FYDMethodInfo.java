package com.brivania.debuger.model;

/**
 * One entry of a module's side-bar list in the debugger: the method (or callback) and its display name.
 */
public class FYDMethodInfo {
    private String method;
    private String methodName;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public String toString() {
        // Printed as "method(methodName)", and unset fields print as "null", e.g. "login(null)".
        return method + "(" + methodName + ")";
    }
}
