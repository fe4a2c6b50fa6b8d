// Stand-in for the WeChat SDK: the content of a share message (title, description, thumbnail, extra info).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    /** The thumbnail as compressed image bytes. */
    public byte[] thumbData;
    /** Extra information handed back to the sharing app when the message is opened. */
    public String extInfo;
}
