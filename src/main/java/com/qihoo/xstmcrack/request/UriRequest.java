package com.qihoo.xstmcrack.request;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.qihoo.xstmcrack.util.HttpClientFactory;
import com.qihoo.xstmcrack.util.Logger;
import com.qihoo.xstmcrack.util.Md5Util;
import com.qihoo.xstmcrack.util.ResponseReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * A GET request run in the background. Subclasses build the URI and compute the result in
 * doInBackground; the result goes to the listener on the main thread.
 */
public abstract class UriRequest extends AsyncTask<Object, Object, Object> {
	private Uri.Builder uriBuilder = new Uri.Builder();
	private final HttpClient httpClient;
	private ResultCallback listener;

	public UriRequest(Context context) {
		httpClient = HttpClientFactory.createHttpClient(context);
	}

	public final void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	protected final void setUri(String uri) {
		uriBuilder = Uri.parse(uri).buildUpon();
	}

	protected final void setUriParts(String scheme, String authority, String path) {
		uriBuilder.scheme(scheme);
		uriBuilder.authority(authority);
		uriBuilder.path(path);
	}

	protected final void addQueryParam(String key, String value) {
		uriBuilder.appendQueryParameter(key, value);
	}

	/**
	 * The reply body of a GET of the built URI, or null when the request fails.
	 */
	protected final String requestText() {
		String url = uriBuilder.build().toString();
		try {
			HttpGet get = new HttpGet(url);
			get.addHeader("Accept-Encoding", "gzip");
			HttpResponse response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return ResponseReader.readResponse(response);
			}
			Logger.warn("UriRequest", "requestText", url + " status " + response.getStatusLine().getStatusCode());
		} catch (Exception e) {
			Logger.error("UriRequest", "requestText", e);
		}
		return null;
	}

	/**
	 * A signed reply is the lowercase md5 hex of the JSON followed by the JSON itself; anything
	 * else gives null.
	 */
	protected final JSONObject parseSignedJson(String text) {
		if (text == null || text.length() < 32) {
			return null;
		}
		String json = text.substring(32);
		if (!text.substring(0, 32).equals(Md5Util.md5Hex(json.getBytes()))) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			Logger.error("UriRequest", "parseSignedJson", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}
}
