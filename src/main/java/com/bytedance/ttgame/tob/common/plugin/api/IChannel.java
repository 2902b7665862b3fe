package com.bytedance.ttgame.tob.common.plugin.api;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;

/** The channel plugin's service: the plugin side of IPluginContext, told when prepare is done. */
public interface IChannel extends IPluginContext {
    /**
     * Called after prepare has succeeded.
     */
    void onPrepareSuccess(Context context);
}
