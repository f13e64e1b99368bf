// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.d.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.a.a.d.g;

/**
 * Stand-in for the image loader's centre-crop transformation (obfuscated image-loading library):
 * scales the bitmap to cover the target and cuts off what overflows, keeping the centre.
 */
public class e implements g {

    public e(Context context) {
    }

    @Override
    public Bitmap a(Bitmap source, int width, int height) {
        if (width <= 0 || height <= 0 || (width == source.getWidth() && height == source.getHeight())) {
            return source;
        }
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
