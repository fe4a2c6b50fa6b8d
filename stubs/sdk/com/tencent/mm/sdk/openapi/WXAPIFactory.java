// Stand-in for the WeChat SDK: makes the IWXAPI of an activity; the "WeChat app" answers every request at once.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored in this stub; in the WeChat SDK it decides whether the installed
     * WeChat app's signature is verified.
     */
    public static IWXAPI createWXAPI(Activity activity, String appId, boolean checkSignature) {
        return new WXApi(activity, appId);
    }

    private static class WXApi implements IWXAPI {
        private final Activity activity;
        private String appId;

        WXApi(Activity activity, String appId) {
            this.activity = activity;
            this.appId = appId;
        }

        @Override
        public void registerApp(String appId) {
            this.appId = appId;
        }

        @Override
        public void sendReq(BaseReq req) {
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.token = appId + "-" + UUID.randomUUID().toString();
                resp = auth;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            String pkg = activity.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

        @Override
        public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle bundle = intent.getExtras();
            if (bundle == null || !bundle.containsKey(BaseResp.KEY_TYPE)) {
                return;
            }
            BaseResp resp = bundle.getInt(BaseResp.KEY_TYPE) == SendAuth.TYPE ? new SendAuth.Resp() : new BaseResp();
            resp.fromBundle(bundle);
            handler.onResp(resp);
        }
    }
}
