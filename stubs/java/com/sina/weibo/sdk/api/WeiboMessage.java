// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// a message with one content.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
