// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// share of a multi-content message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
