package com.volcengine.zeus.plugin;

/**
 * Stand-in for a plugin of the Zeus plugin framework (outside code). No plugin code is shipped with
 * this build, so a plugin is never loaded.
 */
public class Plugin {
    public final String mPkgName;

    public Plugin(String pkgName) {
        mPkgName = pkgName;
    }

    public boolean isLoaded() {
        return false;
    }
}
