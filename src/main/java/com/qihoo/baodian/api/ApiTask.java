package com.qihoo.baodian.api;

import android.text.TextUtils;

import com.qihoo.baodian.search.LoginManager;
import com.qihoo.http.ApiRequest;

/**
 * 基类任务，只负责请求服务器的基本信息，不负责拼接更底级的参数
 *
 */
public abstract class ApiTask extends ApiRequest {
    public ApiTask(String name) {
        super(name);
    }

    @Override
    protected final String getHost() {
        return "api.service.example";
    }

    @Override
    protected final void setUpUrl() {
        // Every request goes over https to mandroid/ plus the current path, and the common params
        // are added after.
        setUrlParts("https", getHost(), "mandroid/" + path);

        addCommonParams();
    }

    @Override
    protected void addCommonParams() {
        super.addCommonParams();

        final String fquc = LoginManager.getInstance().getUserId();
        // fquc is sent only when a user id is known.
        if (!TextUtils.isEmpty(fquc)) {
            addQueryParam("fquc", fquc);
        }
    }

    @Override
    protected final String getVersion() {
        return "1";
    }
}
