/*
 * Fetches the "cloud/defaults" entry keyed "picConf" in the background and passes the returned
 * JSON to ImageHostRewriter.updateConfig; a null fetch result leaves the saved rules untouched.
 */
package com.qihoo.baodian.image2;

import com.qihoo.baodian.api.ApiTask;

import org.json.JSONObject;

public final class CloudConfigTask extends ApiTask {
    public CloudConfigTask() {
        super("cloud/defaults");
    }

    @Override
    protected final Object doInBackground(Object... params) {
        addQueryParam("dkey", "picConf");

        JSONObject result = fetchObject();

        //更新图片服务器配置
        if (result != null) {
            ImageHostRewriter.getInstance().updateConfig(result.toString());
        }

        return null;
    }
}
