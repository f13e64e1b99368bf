// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// share of a one-content message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
