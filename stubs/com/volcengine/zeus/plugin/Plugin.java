package com.volcengine.zeus.plugin;

/**
 * Stand-in for a plugin of the Zeus plugin framework (outside code). No plugin code is shipped with
 * this build, so a plugin is never loaded.
 */
public class Plugin {
    public boolean isLoaded() {
        return false;
    }
}
