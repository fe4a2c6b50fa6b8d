// Stand-in for the WeChat SDK: the sign-in request and its answer carrying the sign-in token.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendAuth {
    static final int TYPE = 1;
    private static final String KEY_TOKEN = "_wxapi_sendauth_resp_token";

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {
        public String token;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_TOKEN, token);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            token = bundle.getString(KEY_TOKEN);
        }
    }
}
