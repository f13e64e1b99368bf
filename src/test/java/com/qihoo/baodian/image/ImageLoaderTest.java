package com.qihoo.baodian.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The image loader decodes a picture off the main thread and puts it into the view. Glide loads
 * once the view has its size, so each view here is laid out first, as on a screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /** Waits until the view shows a bitmap other than the one it had. */
    static Bitmap awaitBitmap(ImageView view, Drawable before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = view.getDrawable();
            if (drawable != before && drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            if (drawable != before && drawable instanceof GlideBitmapDrawable) {
                return ((GlideBitmapDrawable) drawable).getBitmap();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the view got no image");
    }

    @Test
    public void fileImageReplacesThePlaceholder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "cover.png");
        Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        ImageView view = new ImageView(context);
        view.layout(0, 0, 40, 20);
        ImageLoader.loadUri(view, Uri.fromFile(file));
        Drawable placeholder = view.getDrawable();
        assertTrue(placeholder != null);

        Bitmap shown = awaitBitmap(view, placeholder);
        assertEquals(40, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertEquals(Color.GREEN, shown.getPixel(10, 10));
    }

    @Test
    public void urlImageComesFromTheImageHostWithRoundedCorners() throws Exception {
        StubServer.start();
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 160, 90);
        ImageLoader.loadRounded(view, "http://p1.imgcdn.example/cover/v101.png", R.mipmap.video_horizontal_default, 12);
        Bitmap shown = awaitBitmap(view, view.getDrawable());
        assertEquals(160, shown.getWidth());
        assertEquals(90, shown.getHeight());
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(80, 45)));
    }
}
