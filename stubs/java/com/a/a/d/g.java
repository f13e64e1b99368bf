// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loader's bitmap transformation (obfuscated image-loading library).
 */
public interface g {
    /**
     * Returns the transformed bitmap for a target of width x height (0 when the target has no
     * size yet).
     */
    Bitmap a(Bitmap source, int width, int height);
}
