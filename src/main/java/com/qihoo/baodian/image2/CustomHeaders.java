package com.qihoo.baodian.image2;

import com.bumptech.glide.load.model.Headers;

import java.util.Map;

final class CustomHeaders implements Headers {
    final FallbackHttpFetcher fetcher;

    /**
     * Keeps the given map itself rather than a copy, so later changes to it show up in getHeaders().
     */
    public CustomHeaders(FallbackHttpFetcher fetcher, Map customHeaders) {
        this.fetcher = fetcher;
        headers = customHeaders;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return headers;
    }

    Map<String, String> headers;
}
