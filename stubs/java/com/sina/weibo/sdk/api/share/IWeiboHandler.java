// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no Maven registry serves:
// receiver of share outcomes.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
