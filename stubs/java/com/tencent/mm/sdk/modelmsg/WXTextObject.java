// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): text content.
package com.tencent.mm.sdk.modelmsg;

public final class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
