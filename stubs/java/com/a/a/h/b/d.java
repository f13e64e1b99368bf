// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.h.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the image loader's animated-image view target (obfuscated image-loading library).
 * The stand-in shows the first frame, so the loop count changes nothing.
 */
public class d extends a {

    private final ImageView view;

    public d(ImageView view, int maxLoops) {
        this.view = view;
    }

    @Override
    public void a(Object resource, com.a.a.h.a.d animation) {
        if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else {
            view.setImageDrawable((Drawable) resource);
        }
    }

    @Override
    public void d(Drawable errorDrawable) {
        if (errorDrawable != null) {
            view.setImageDrawable(errorDrawable);
        }
    }
}
