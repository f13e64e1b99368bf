package com.qihoo.baodian.image2;

import android.content.Context;

import com.a.a.d.c.d;
import com.a.a.d.c.n;
import com.a.a.d.c.p;
import com.a.a.d.c.q;

import java.io.InputStream;

/**
 * Url Model Loader Factory
 */
public final class ImageUrlLoaderFactory implements q<d, InputStream> {

    /**
     * One cache is shared by every loader this factory returns, so its entries outlive any single
     * loader.
     */
    private final n<d, d> cache = new n<d,d>(500);

    @Override
    public final p<d, InputStream> a(Context context, com.a.a.d.c.c multiFactory) {
        return new ImageUrlLoader(cache);
    }
}
