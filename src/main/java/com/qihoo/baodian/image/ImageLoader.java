package com.qihoo.baodian.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.a.a.d.b.e;
import com.a.a.d.g;
import com.a.a.g_2;
import com.qihoo.baodian.R;

/**
 * Every method does nothing for a null ImageView and builds the request from the view's own
 * context.
 */
public final class ImageLoader {

    public static void loadUri(ImageView imageView, Uri uri) {
        if (imageView != null) {
            // Unlike the other loaders, this one takes a Uri and always uses
            // R.mipmap.video_horizontal_default rather than a caller-supplied resource.
            g_2.b(imageView.getContext())
                    .a(uri)
                    .a().a(R.mipmap.video_horizontal_default).a(imageView);
        }
    }

    public static void loadUrl(ImageView imageView, String url) {
        if (imageView != null) {
            g_2.b(imageView.getContext())
                    .a(url).a(e.ALL).a().a(imageView);
        }
    }

    public static void loadRounded(ImageView imageView, String url,
            int drawableResId, int roundPx) {
        if (imageView != null) {
            Context context = imageView.getContext();
            // roundPx is passed unchanged into b_2 together with the context. Both entries go in
            // one g[] array.
            g_2.b(context).a(url).f()
                    .a(e.ALL)
                    .a(drawableResId).a((new g[] { new com.a.a.d.d.a.e(context), new a.a.a.a.b_2(context, roundPx) }))
                    .a().a(imageView);
        }
    }

    public static void loadWithEffect(ImageView imageView, String url, int resId,
            boolean isRound) {
        if (imageView != null) {
            // isRound only decides whether a_2 is added. Both branches pass resId and e.ALL.
            if (isRound) {
                g_2.b(imageView.getContext())
                        .a(url).f().a(e.ALL)
                        .a(resId).a((new g[] { new a.a.a.a.a_2(imageView.getContext()) })
                        ).a().a(imageView);
            } else {
                g_2.b(imageView.getContext())
                        .a(url).a(e.ALL)
                        .a(resId).a().a(imageView);
            }
        }
    }
}
