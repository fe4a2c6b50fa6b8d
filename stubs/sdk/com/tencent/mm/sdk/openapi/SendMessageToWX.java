// Stand-in for the WeChat SDK: the request that shares a message to a chat or to the moments timeline.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    static final int TYPE = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        /** WXSceneSession (a chat picked in WeChat) or WXSceneTimeline. */
        public int scene;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
