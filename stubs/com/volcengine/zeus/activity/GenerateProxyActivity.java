package com.volcengine.zeus.activity;

import android.app.Activity;
import android.os.Bundle;

import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.plugin.Plugin;

/**
 * Stand-in for the Zeus proxy activity (outside code), which hosts an activity of the plugin named by
 * getPluginPkgName(). A plugin that is not installed and loaded has nothing to show, so the proxy
 * closes itself.
 */
public class GenerateProxyActivity extends Activity {

    public String getPluginPkgName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Plugin plugin = Zeus.getPlugin(getPluginPkgName());
        if (plugin == null || !plugin.isLoaded()) {
            finish();
        }
    }
}
