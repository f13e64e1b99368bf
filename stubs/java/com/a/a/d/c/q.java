// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.c;

import android.content.Context;

/**
 * Stand-in for the image loader's model loader factory (obfuscated image-loading library), the
 * thing the application registers for a model and data class.
 */
public interface q<T, Y> {
    p<T, Y> a(Context context, c factories);
}
