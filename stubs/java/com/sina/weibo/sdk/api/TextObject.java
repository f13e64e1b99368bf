// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// text content.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
