package com.qihoo.baodian.image2;

import com.a.a.d.c.e;

import java.util.Map;

final class CustomHeaders implements e {
    final FallbackHttpFetcher fetcher;

    /**
     * Keeps the given map itself rather than a copy, so later changes to it show up in a().
     */
    public CustomHeaders(FallbackHttpFetcher fetcher, Map customHeaders) {
        this.fetcher = fetcher;
        headers = customHeaders;
    }

    @Override
    public final Map<String, String> a() {
        return headers;
    }

    Map<String, String> headers;
}
