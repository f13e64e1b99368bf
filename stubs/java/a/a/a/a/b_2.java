// Stand-in for the obfuscated image transformation library (a.a.a.a), which no registry serves.
package a.a.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.a.a.d.g;

/**
 * Stand-in for the image transformations library's rounded-corners transformation (obfuscated):
 * the bitmap with its corners rounded by a radius in pixels.
 */
public class b_2 implements g {

    private final int radius;

    public b_2(Context context, int radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap a(Bitmap source, int width, int height) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }
}
