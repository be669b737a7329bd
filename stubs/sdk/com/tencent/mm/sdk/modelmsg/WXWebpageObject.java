/*
 * 桩代码：旧版微信 SDK 的替身（没有仓库提供 com.tencent.mm.sdk）。
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Has only the no-argument constructor; the SDK also accepts the URL directly.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
