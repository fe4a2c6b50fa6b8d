// Stand-in for the WeChat SDK: a request sent to the WeChat app through IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

    public abstract int getType();
}
