/*
 * Image helpers: cropping a bitmap into a white-outlined circle, resolving a content Uri to a file
 * path through the media store, and saving a bitmap as JPEG. Each method catches its own
 * exceptions and reports failure as null or false.
 */
package com.qihoo.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 
 * 图片操作公共类
 * 
 */
public final class BitmapUtils {

	/**
	 * 将普通bmp转换为带白色描边的圆形图片
	 */
	public static Bitmap makeRoundBitmap(Bitmap bitmap, int pixels) {
		// The output is pixels by pixels; any exception, such as one from a non-positive size,
		// yields null.
		Bitmap icon = null;
		// get a round Bitmap
		try {
			Paint pt = new Paint();
			pt.setAntiAlias(true);
			pt.setColor(Color.WHITE);
			icon = Bitmap.createBitmap(pixels, pixels, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(icon);
			canvas.drawARGB(0, 0, 0, 0);
			// A filled rounded rectangle whose corner radius is half the side is a circle. It is
			// the mask for the SRC_IN draw below, which keeps the source only where the circle is
			// opaque.
			canvas.drawRoundRect(new RectF(0, 0, pixels, pixels), pixels / 2, pixels / 2, pt);
			pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			// The source is stretched on each axis separately, so its aspect ratio is not kept: a
			// 200x100 source drawn into 100 pixels scales by 0.5 and 1.0.
			float scaleWidth = ((float) pixels) / bitmap.getWidth();
			float scaleHeight = ((float) pixels) / bitmap.getHeight();
			canvas.save();
			canvas.scale(scaleWidth, scaleHeight);
			canvas.drawBitmap(bitmap, 0, 0, pt);
			canvas.restore();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			// The outline is inset by half the 3-pixel stroke width so it lies inside the canvas
			// instead of being clipped at the edges.
			canvas.drawRoundRect(new RectF(1.5f, 1.5f, (float) pixels - 1.5f, (float) pixels - 1.5f),
					((float) pixels - 3) / 2, ((float) pixels - 3) / 2, paint);
		} catch (Exception e) {
			icon = null;
		}
		return icon;
	}

	public static String getRealPathFromUri(Uri contentUri, Activity activity) {
		// Returns null when the query fails, the cursor is null or empty, or the column is
		// missing; the activity manages the cursor returned by managedQuery.
		String path = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// 好像是android多媒体数据库的封装接口，具体的看Android文档
			Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
			// 获得图片路径所在列的索引值
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径
			path = cursor.getString(column_index);
		} catch (Exception e) {
		}

		return path;
	}

	/**
	 * Writes a JPEG at quality 100 and recycles the bitmap on success, so the caller must not use
	 * the bitmap afterwards. An exception before that closes the stream and returns false without
	 * recycling.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file.getAbsolutePath());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			bitmap.recycle();
			return true;
		} catch (Exception e) {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
			return false;
		}
	}

}
