package com.qihoo.baodian.image2;

import com.a.a.d.a.c;
import com.a.a.d.c.d;
import com.a.a.d.c.n;
import com.a.a.d.c.p;

/**
 * Image Url Loader
 */
public final class ImageUrlLoader implements p {
    private final n<d, d> cache;

    public ImageUrlLoader() {
        this(null);
    }

    public ImageUrlLoader(n<d, d> modelCache) {
        cache = modelCache;
    }

    @Override
    public final c a(Object model, int width, int height) {
        d glideUrl = (d) model;
        d selectedUrl = glideUrl;
        String url = glideUrl.b();
        // Rewrites only while ImageHostRewriter reports enabled.
        if (ImageHostRewriter.getInstance().enabled) {
            url = ImageHostRewriter.getInstance().rewrite(url);
            selectedUrl = new d(url);
        }
        // let the modelCache decide whether to use or replace glideUrl
        d modifiedUrl = selectedUrl;
        // With a cache, the result comes from the lookup on selectedUrl, and a miss
        // stores selectedUrl under itself. Without a cache, selectedUrl is used directly.
        if (cache != null) {
            modifiedUrl = cache.a(selectedUrl);
            if (modifiedUrl == null) {
                cache.a(selectedUrl, selectedUrl);
                modifiedUrl = selectedUrl;
            }
        }
        return new FallbackHttpFetcher(modifiedUrl);
    }
}
