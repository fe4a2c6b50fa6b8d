// Stand-in for the Weibo SDK share message: the text handed to g.a.
package com.sina.weibo.sdk.api.share;

public class WeiboMessage {
    public String text;
}
