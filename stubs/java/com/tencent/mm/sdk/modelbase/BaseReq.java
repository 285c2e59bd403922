// Stand-in for the WeChat open SDK: base of the requests an app sends (or receives).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
