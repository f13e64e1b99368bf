// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.h.b;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the image loader's load target (obfuscated image-loading library).
 */
public abstract class a {

    /**
     * The loaded image: a Bitmap when the request asked for bitmaps, else a Drawable.
     */
    public abstract void a(Object resource, com.a.a.h.a.d animation);

    /**
     * The load failed; the drawable is the request's placeholder, or null.
     */
    public void d(Drawable errorDrawable) {
    }
}
