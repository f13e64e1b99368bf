// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// a message with text, image and page content.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public BaseMediaObject mediaObject;
    public ImageObject imageObject;
    public TextObject textObject;
}
