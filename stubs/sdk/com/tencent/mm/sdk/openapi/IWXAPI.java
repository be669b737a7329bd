/*
 * 桩代码：旧版微信 SDK 的替身（没有仓库提供 com.tencent.mm.sdk）。
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Has only three of the SDK interface's methods; handleIntent and others are absent.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
