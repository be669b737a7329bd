/*
 * 桩代码：旧版微信 SDK 的替身（没有仓库提供 com.tencent.mm.sdk）。
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /**
     * The SDK's BaseReq also declares getType and checkArgs; this stub has neither.
     */
    public String transaction;
}
