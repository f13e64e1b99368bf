package com.qihoo.xstmcrack.lualib;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.xstmcrack.util.HttpClientFactory;
import com.qihoo.xstmcrack.util.Logger;
import com.qihoo.xstmcrack.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Keeps one Lua script in <filesDir>/script/ up to date: the common library, which is the entry
 * script android.lua. A file whose md5 matches the config's is used as it is; otherwise it is
 * fetched from the config's url and kept only if the md5 then matches.
 */
public class BaseLuaLibManager {
	private final Context context;
	private final String url;
	private final String md5;

	public BaseLuaLibManager(Context context, String url, String md5) {
		this.context = context;
		this.url = url;
		this.md5 = md5;
	}

	protected String getFileName() {
		return "android.lua";
	}

	public boolean loadLib() {
		File dir = new File(context.getFilesDir(), "script");
		File file = new File(dir, getFileName());
		if (file.exists() && md5.equals(Md5Util.fileMd5(file.getPath()))) {
			return true;
		}
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		File temp = new File(dir, getFileName() + ".tmp");
		DefaultHttpClient client = HttpClientFactory.createHttpClient(context);
		try {
			dir.mkdirs();
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Logger.warn("LuaLibManager", "loadLib", url + " status " + response.getStatusLine().getStatusCode());
				return false;
			}
			InputStream in = response.getEntity().getContent();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			Logger.error("LuaLibManager", "loadLib", e);
			temp.delete();
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
		if (!md5.equals(Md5Util.fileMd5(temp.getPath()))) {
			Logger.warn("LuaLibManager", "loadLib", getFileName() + ": md5 mismatch");
			temp.delete();
			return false;
		}
		return temp.renameTo(file);
	}
}
