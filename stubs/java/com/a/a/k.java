// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the image loader's request manager (obfuscated image-loading library): starts a
 * request for a model.
 */
public class k {

    private final g_2 loader;
    private final Context context;

    k(g_2 loader, Context context) {
        this.loader = loader;
        this.context = context;
    }

    /** A URL, a content/file URI string or a file path. */
    public b a(String model) {
        return new b(loader, context, model);
    }

    public b a(Uri model) {
        return new b(loader, context, model);
    }

    public b a(File model) {
        return new b(loader, context, model);
    }

    /** A drawable resource id. */
    public b a(Integer model) {
        return new b(loader, context, model);
    }
}
