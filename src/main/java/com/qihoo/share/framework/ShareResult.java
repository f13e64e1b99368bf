/*
 * Reports a share or authorization outcome: 0 means success, -1 cancel and any other code failure,
 * each with a matching default message, plus optional OAuth data.
 */
package com.qihoo.share.framework;

public final class ShareResult {
    public int resultCode;
    public String resultMsg;
    public OauthInfo oauthInfo;

    public ShareResult(int code) {
    	this.resultCode = code;
        switch (code) {
            case 0:
                resultMsg = "成功";
                break;
            case -1:
            	resultMsg = "取消";
                break;
            default:
            	resultMsg = "失败";
                break;
        }
    }

    /**
     * Results built from a custom message always use code -2.
     */
    public ShareResult(String msg) {
    	resultCode = -2;
    	resultMsg = msg;
    }

    @Override
    public final String toString() {
        return "class ShareResult [resultCode:" + resultCode + ";resultMsg:" + resultMsg + "]";
    }
}
