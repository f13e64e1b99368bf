/*
 * Describes the list request. buildUrl fixes an http host with the path /list/get, and getParams
 * adds version, source and the public product field to the base parameters. parseResult returns
 * the raw response string without parsing it.
 */
package com.qihoo.baodian.api;

import android.net.Uri;

import com.qihoo.request.BaseRequest2;

import java.util.Map;

/**
 * 获取列表
 */
public final class ListGetRequest extends BaseRequest2 {

    public String product;

    @Override
    public final Uri.Builder buildUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        builder.authority("md.openapi.example");
        builder.path("/list/get");
        return builder;
    }

    @Override
    public final Object parseResult(String result) {
        return result;
    }

    @Override
    public final Map<String, String> getParams() {
        // product is read at the time getParams runs, so it has to be assigned before the request
        // is built.
        Map<String, String> params = super.getParams();
        params.put("version", "1");
        params.put("source", "90005");
        params.put("product", product);
        return params;
    }

    @Override
    public final String getPath() {
        return "list/get";
    }

}
