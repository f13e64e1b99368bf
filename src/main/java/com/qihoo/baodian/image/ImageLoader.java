/*
 * Wraps Glide to load images into an ImageView from a Uri or a URL string, each call starting from
 * the view's own Context. Every method does nothing when the view is null, and all of them turn
 * off Glide's fade animation. The three URL methods cache all sizes on disk. Two of the load paths
 * decode to a bitmap so that crop, rounded-corner or circle transformations can run before the
 * image is shown.
 */
package com.qihoo.baodian.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.baodian.R;

public final class ImageLoader {

    /**
     * Shows R.mipmap.video_horizontal_default while loading, and unlike the URL methods sets no
     * disk cache strategy, so Glide's default applies.
     */
    public static void loadUri(ImageView imageView, Uri uri) {
        if (imageView != null) {
            Glide.with(imageView.getContext())
                    .load(uri)
                    .dontAnimate().placeholder(R.mipmap.video_horizontal_default).into(imageView);
        }
    }

    public static void loadUrl(ImageView imageView, String url) {
        if (imageView != null) {
            Glide.with(imageView.getContext())
                    .load(url).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(imageView);
        }
    }

    public static void loadRounded(ImageView imageView, String url,
            int drawableResId, int roundPx) {
        if (imageView != null) {
            // One Context feeds Glide.with, CenterCrop and the bitmap pool lookup. CenterCrop
            // comes first in the array, so the image is cropped to the view's bounds before its
            // corners are rounded.
            Context context = imageView.getContext();
            // roundPx is passed unchanged into RoundedCornersTransformation together with the
            // bitmap pool (margin 0). Both entries go in one Transformation[] array.
            Glide.with(context).load(url).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(drawableResId).transform((new Transformation[] { new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new jp.wasabeef.glide.transformations.RoundedCornersTransformation(Glide.get(context).getBitmapPool(), roundPx, 0) }))
                    .dontAnimate().into(imageView);
        }
    }

    public static void loadWithEffect(ImageView imageView, String url, int resId,
            boolean isRound) {
        if (imageView != null) {
            // isRound only decides whether CropCircleTransformation is added. Both branches pass
            // resId and DiskCacheStrategy.ALL.
            if (isRound) {
                // asBitmap is required here because CropCircleTransformation works on bitmaps
                // drawn from the shared pool.
                Glide.with(imageView.getContext())
                        .load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(resId).transform((new Transformation[] { new jp.wasabeef.glide.transformations.CropCircleTransformation(Glide.get(imageView.getContext()).getBitmapPool()) })
                        ).dontAnimate().into(imageView);
            } else {
                // This plain branch skips asBitmap and applies no transformation, so the image is
                // shown as Glide decodes it.
                Glide.with(imageView.getContext())
                        .load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(resId).dontAnimate().into(imageView);
            }
        }
    }
}
