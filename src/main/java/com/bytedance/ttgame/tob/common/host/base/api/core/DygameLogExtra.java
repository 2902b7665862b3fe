package com.bytedance.ttgame.tob.common.host.base.api.core;

/** Extra log context a channel plugin hands to CommonCoreData.updateDygameLogExtra. */
public class DygameLogExtra {
}
