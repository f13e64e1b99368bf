/*
 * Keeps, in a lazily created singleton, the asset directory names the loader reads and a path
 * under the app's files directory. It also offers static helpers that read an asset as a bitmap or
 * as UTF-8 text. The first context passed to getInstance is kept, and later contexts are ignored.
 */
package com.qihoo.video.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class EmojiStorage {

	private static volatile EmojiStorage instance = null;
	public String emojiDirPath = "";
	public String assetBasePath = "";
	public String emojiDirName = "emojiDir";
	public String hashMapDirPath = "";
	public String emojiHashMapDirName = "emojiHashMapDir";
	
	private Context appContext = null;
	
	private EmojiStorage(Context context) {
		try {
			if(context != null) {
				this.appContext =  context; 
				context.getPackageName();
				// The path is set only when a context is given, and otherwise stays empty.
				emojiDirPath = appContext.getFilesDir() + File.separator + emojiDirName;
			}
			File localEmojiDir = new File(emojiDirPath);
			if(!localEmojiDir.exists()) {
				localEmojiDir.mkdirs();
			}
			File hashMapDir = new File(hashMapDirPath);
			if(!hashMapDir.exists()) {
				hashMapDir.mkdirs();
			}
		} catch (Exception e) {
		}
	}
	public static Bitmap loadBitmap(Context context, String assetPath) {
		AssetManager assets = context.getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = assets.open(assetPath);
			BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel and has no alpha channel.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the asset cannot be opened or decoded.
		return bitmap;
	}
	
	public static EmojiStorage getInstance(Context context) {
		if (instance == null) {
			synchronized (EmojiStorage.class) {
				if(instance == null) {
					instance = new EmojiStorage(context);
				}
			}
		}
		return instance;
	}
	
	public static String readAssetText(Context context, String filePath) {
		String result = "";
		InputStream is = null;
		try {
			is = context.getResources().getAssets().open(filePath);
			// The whole asset is read with a single read call into a buffer sized by available().
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		// An empty string means the asset could not be read.
		return result;

	}
	
}
