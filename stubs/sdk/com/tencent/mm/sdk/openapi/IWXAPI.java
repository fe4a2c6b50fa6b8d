// Stand-in for the WeChat SDK: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    void registerApp(String appId);

    /**
     * Answers the request as the WeChat app does: it starts the calling app's
     * <package>.wxapi.WXEntryActivity with an OK answer in the intent. A sign-in request gets a
     * SendAuth.Resp with a new token; any other request a plain BaseResp.
     */
    void sendReq(BaseReq req);

    /**
     * Turns an intent started by sendReq back into its answer and passes it to handler.onResp.
     * Intents without an answer are ignored.
     */
    void handleIntent(Intent intent, IWXAPIEventHandler handler);
}
