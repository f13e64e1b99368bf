package com.qihoo.baodian.image2;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Image Url Loader
 */
public final class ImageUrlLoader implements ModelLoader {
    private final ModelCache<GlideUrl, GlideUrl> cache;

    public ImageUrlLoader() {
        this(null);
    }

    public ImageUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        cache = modelCache;
    }

    @Override
    public final DataFetcher getResourceFetcher(Object model, int width, int height) {
        GlideUrl glideUrl = (GlideUrl) model;
        GlideUrl selectedUrl = glideUrl;
        String url = glideUrl.toStringUrl();
        // Rewrites only while ImageHostRewriter reports enabled.
        if (ImageHostRewriter.getInstance().enabled) {
            url = ImageHostRewriter.getInstance().rewrite(url);
            selectedUrl = new GlideUrl(url);
        }
        // let the modelCache decide whether to use or replace glideUrl
        GlideUrl modifiedUrl = selectedUrl;
        // With a cache, the result comes from the lookup on selectedUrl, and a miss
        // stores selectedUrl under itself. Without a cache, selectedUrl is used directly.
        if (cache != null) {
            modifiedUrl = cache.get(selectedUrl, 0, 0);
            if (modifiedUrl == null) {
                cache.put(selectedUrl, 0, 0, selectedUrl);
                modifiedUrl = selectedUrl;
            }
        }
        return new FallbackHttpFetcher(modifiedUrl);
    }
}
