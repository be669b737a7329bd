/*
 * 桩代码：旧版微信 SDK 的替身（没有仓库提供 com.tencent.mm.sdk）。
 */
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject object) {
        this.mediaObject = object;
    }

    /**
     * Has no methods here, unlike the SDK's interface.
     */
    public interface IMediaObject {
    }
}
