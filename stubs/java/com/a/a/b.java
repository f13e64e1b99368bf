// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.a.a.d.a.c;
import com.a.a.d.a.f;
import com.a.a.d.c.d;
import com.a.a.d.c.p;
import com.a.a.d.g;
import com.a.a.h.b.a;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image loader's request builder (obfuscated image-loading library). The image
 * is decoded on the loader's threads, transformed in order, and handed over on the main thread.
 */
public class b {

    private final g_2 loader;
    private final Context context;
    private final Object model;
    private int placeholder;
    private g[] transformations = new g[0];
    private boolean asBitmap;

    b(g_2 loader, Context context, Object model) {
        this.loader = loader;
        this.context = context;
        this.model = model;
    }

    /** Without animation; the stand-in never animates. */
    public b a() {
        return this;
    }

    /** The disk cache strategy; the stand-in keeps no disk cache. */
    public b a(com.a.a.d.b.e strategy) {
        return this;
    }

    /** Shown while loading, and left in place if the load fails. */
    public b a(int placeholderResId) {
        placeholder = placeholderResId;
        return this;
    }

    public b a(g[] transformations) {
        this.transformations = transformations;
        return this;
    }

    /** Targets get a Bitmap instead of a Drawable. */
    public b f() {
        asBitmap = true;
        return this;
    }

    public void a(ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        synchronized (loader.viewRequests) {
            loader.viewRequests.put(view, this);
        }
        start(view.getWidth(), view.getHeight(), view);
    }

    public void a(a target) {
        start(0, 0, target);
    }

    private void start(final int width, final int height, final Object target) {
        loader.executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // no model (a missing URL) fails quietly, as a load of nothing
                    bitmap = model == null ? null : decode(width, height);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(target, result);
                    }
                });
            }
        });
    }

    private void deliver(Object target, Bitmap bitmap) {
        if (target instanceof ImageView) {
            ImageView view = (ImageView) target;
            synchronized (loader.viewRequests) {
                if (loader.viewRequests.get(view) != this) {
                    return;
                }
                loader.viewRequests.remove(view);
            }
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
            }
        } else if (bitmap != null) {
            ((a) target).a(asBitmap ? bitmap : new BitmapDrawable(context.getResources(), bitmap), null);
        } else {
            ((a) target).d(placeholder != 0 ? context.getResources().getDrawable(placeholder) : null);
        }
    }

    private Bitmap decode(int width, int height) throws IOException {
        Bitmap bitmap;
        if (model instanceof Integer) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), (Integer) model);
        } else if (model instanceof java.io.File) {
            bitmap = BitmapFactory.decodeFile(((java.io.File) model).getPath());
        } else {
            Uri uri = model instanceof Uri ? (Uri) model : Uri.parse((String) model);
            String scheme = uri.getScheme();
            InputStream in;
            if ("http".equals(scheme) || "https".equals(scheme)) {
                d url = new d(uri.toString());
                p<d, InputStream> urlLoader = loader.urlLoader(context);
                c fetcher = urlLoader != null ? urlLoader.a(url, width, height) : new f(url);
                in = (InputStream) fetcher.a(0);
            } else if (scheme == null || "file".equals(scheme)) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + model);
        }
        for (g transformation : transformations) {
            bitmap = transformation.a(bitmap, width, height);
        }
        return bitmap;
    }
}
