package com.brivania.debuger.model;

/**
 * The version of a module and the language of its binding, as registered with the debugger.
 */
public class FYDRegistVersionInfo {
    private String module;
    private String verSion;
    private String language;

    /**
     * The key of FYDebugger's version map: only the latest version per module id is kept.
     */
    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setVerSion(String verSion) {
        this.verSion = verSion;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        // Unset fields print as "null", e.g. "pay null java".
        return module + " " + verSion + " " + language;
    }
}
