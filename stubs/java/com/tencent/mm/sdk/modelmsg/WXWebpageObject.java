// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): web page content.
package com.tencent.mm.sdk.modelmsg;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
