/*
 * Builds and runs the app's API requests on top of ApiRequest. It fixes the scheme, host and API
 * version, and builds each URL as https on the API host under "mandroid/" followed by the task's
 * path. It then adds the inherited common query parameters, plus the login access token when there
 * is one. Every public verb, including startRequest, starts the task through executeTask, so
 * subclasses differ only in their doInBackground. The protected final wrappers give subclasses
 * fixed names for adding query or form parameters and for fetching or parsing JSON and text.
 */
package com.qihoo.baodian.api;

import android.text.TextUtils;

import com.qihoo.baodian.search.LoginManager;
import com.qihoo.http.ApiRequest;
import com.qihoo.http.TaskResultListener;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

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
        // The path is read each time the URL is set up, so a task that changes path between
        // requests gets the new endpoint; common parameters are added after the URL parts are set.
        setUrlParts("https", getHost(), "mandroid/" + path);

        addCommonParams();
    }

    @Override
    protected void addCommonParams() {
        super.addCommonParams();

        // The token goes out as "fquc" only when it is non-empty, so requests made while logged
        // out carry no such parameter.
        final String fquc = LoginManager.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(fquc)) {
            addQueryParam("fquc", fquc);
        }
    }

    @Override
    protected final String getVersion() {
        return "1";
    }

    /**
     * All six verbs and startRequest run the same executeTask; the name only documents intent at
     * the call site, and the arguments are passed to executeTask as given.
     */
    public final void request(Object... params) {
        executeTask(params);
    }

    public final void report(Object... params) {
        executeTask(params);
    }

    public final void send(Object... params) {
        executeTask(params);
    }

    public final void load(Object... params) {
        executeTask(params);
    }

    public final void vote(Object... params) {
        executeTask(params);
    }

    public final void start(Object... params) {
        executeTask(params);
    }

    public final void startRequest() {
        executeTask();
    }

    public final void setResultListener(TaskResultListener listener) {
        setListener(listener);
    }

    protected final void addParam(String key, String value) {
        addQueryParam(key, value);
    }

    protected final void addPostParam(String key, String value) {
        addFormParam(key, value);
    }

    protected final JSONObject requestJson() {
        return fetchObject();
    }

    protected final JSONArray requestJsonArray() {
        return fetchArray();
    }

    protected final JSONObject requestPostJson() {
        return fetchPostObject();
    }

    /**
     * A task made without a path (the report tasks) GETs the URL given to setUrl as it is; the
     * others GET their path on the API host with the common params.
     */
    protected final String requestText() {
        return path == null ? executeGet() : fetchText();
    }

    protected final String sendReport() {
        return executeGet();
    }

    protected final void setUrl(String url) {
        initUrl(url);
    }

    protected final void prepareUrl() {
        setUpUrl();
    }

    protected final String getUrl() {
        return buildUrl();
    }

    protected final JSONObject parseJson(String text) {
        return parseSignedJson(text);
    }

    protected final JSONObject executePost(HttpPost post) {
        return parseSignedJson(sendPost(post));
    }
}
