/*
 * Holds one module's registration for FYDebugger, which files it under getModule(), so a later
 * registration with the same id replaces it.
 */
package com.brivania.debuger.model;

import java.util.ArrayList;

/**
 * A module as the debugger lists it: id, version, display name, its methods and its callbacks.
 */
public class FYDRegistModuleInfo {
    private String module;
    private String version;
    private String moduleName;
    private ArrayList<FYDMethodInfo> methods;
    private ArrayList<FYDMethodInfo> callbackMethods;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setMethods(ArrayList<FYDMethodInfo> methods) {
        this.methods = methods;
    }

    public void setCallbackMethods(ArrayList<FYDMethodInfo> callbackMethods) {
        this.callbackMethods = callbackMethods;
    }

    @Override
    public String toString() {
        // Log text for FYDebugger: unset fields print "null" and the lists print through
        // FYDMethodInfo, e.g. "pay 1.0 Pay methods:[pay(Pay)] callbacks:null".
        return module + " " + version + " " + moduleName + " methods:" + methods + " callbacks:" + callbackMethods;
    }
}
