package com.bytedance.ttgame.tob.common.host.base.api.core;

/** A step a channel plugin puts into its init; registered through IPluginContext. */
public interface InitInterceptor {
}
