// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// web page content.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String title;
    public String description;
    public String identify;
    public String defaultText;
    public String actionUrl;
    public byte[] thumbData;
}
