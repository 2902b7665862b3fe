package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the WeChat OpenSDK's WXAPIFactory (a sign-in service; the WeChat app can't be had
 * here). Its API plays the WeChat app, signed in as one WeChat account per app install: a sign-in
 * request is granted at once with a fresh authorisation code "<account>.<nonce>" (the stand-in
 * account server reads the account before the dot) and the request's state, sent to the app's
 * "<package>.wxapi.WXEntryActivity" as WeChat does.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored; the OpenSDK's API uses appId when talking to WeChat.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context.getApplicationContext());
    }

    private static final class StandInWXAPI implements IWXAPI {
        private final Context context;
        private final String account;

        StandInWXAPI(Context context) {
            this.context = context;
            this.account = "wx" + UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "").substring(0, 16);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only sign-in requests are granted; the OpenSDK also sends other request types.
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = req.transaction;
            resp.state = ((SendAuth.Req) req).state;
            resp.code = account + "." + UUID.randomUUID().toString().replace("-", "");
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt("_wxapi_command_type") != SendAuth.COMMAND_SENDAUTH) {
                return false;
            }
            handler.onResp(new SendAuth.Resp(extras));
            return true;
        }
    }
}
