/*
 * Builds ImageUrlLoaders for GlideUrl models, all sharing one 500-entry ModelCache held by this
 * factory instance, so a URL cached by one loader is reused by the others; teardown releases
 * nothing.
 */
package com.qihoo.baodian.image2;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Url Model Loader Factory
 */
public final class ImageUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

    private final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<GlideUrl,GlideUrl>(500);

    @Override
    public final ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
        return new ImageUrlLoader(cache);
    }

    @Override
    public final void teardown() {
    }
}
