/*
 * Submits user feedback. Contact and content go in the POST body and the device model and OS
 * release go in the query, each DES-encrypted, and the server's res flag is returned as a Boolean.
 */
package com.qihoo.baodian.api;

import android.os.Build;

import com.qihoo.util.DesUtils;

import org.json.JSONObject;

/**
 * 反馈
 */
public final class FeedbackTask extends BaseRequestTask {
    public FeedbackTask() {
        super("common/feedback");
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        Object res = false;
        // Content and contact are both required; with fewer arguments or a null response the
        // result stays Boolean false, never null.
        if (objects.length > 1) {
            String content = (String) objects[0];
            // contact 联系人 content反馈内容 de设备型号 r系统版本
            addPostParam("contact", DesUtils.encryptDes((String) objects[1], "YOUR_DES_KEY"));
            addPostParam("content", DesUtils.encryptDes(content, "YOUR_DES_KEY"));
            addParam("de", DesUtils.encryptDes(Build.MODEL, "YOUR_DES_KEY"));
            addParam("r", DesUtils.encryptDes(Build.VERSION.RELEASE, "YOUR_DES_KEY"));
            JSONObject resultJson = requestPostJson();
            if (resultJson != null) {
                resultJson.toString();
                res = resultJson.optBoolean("res");
            }
        }
        return res;
    }
}
