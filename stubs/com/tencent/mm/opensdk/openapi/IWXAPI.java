package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat OpenSDK's IWXAPI (the WeChat app can't be had here).
 */
public interface IWXAPI {
    /** Sends a request to WeChat; its answer comes to the app's "wxapi.WXEntryActivity". */
    boolean sendReq(BaseReq req);

    /** Hands the answer in a callback activity's intent to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
