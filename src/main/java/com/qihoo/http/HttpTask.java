/*
 * Builds a request URL piece by piece, runs it as GET or POST through the HttpClient given to the
 * constructor, and returns the body as a string. When a request throws before any response
 * arrives, the methods retry it through DnsResolver.fetchByCachedIp; executeGet, executeGetText
 * and executePost also retry when HashUtils.isChecksumInvalid flags the body. The outcome is
 * recorded in responseStatus for callers to read after the call, and as a task the result reaches
 * the TaskResultListener in onPostExecute.
 */
package com.qihoo.http;

import android.net.Uri;
import android.text.TextUtils;

import com.net.dnscache.DnsResolver;
import com.net.util.HashUtils;
import com.qihoo.util.HttpResponseReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public abstract class HttpTask extends CompatAsyncTask<Object, Object, Object> {
	/**
	 * Holds scheme, authority, path and query of the next request; buildUrl reads it.
	 */
	private Uri.Builder uriBuilder = null;
	/**
	 * Form fields for executePost, created on the first addFormParam call.
	 */
	private List<NameValuePair> params;
	private HttpClient httpClient = null;
	protected HttpTask parent = null;
	protected TaskResultListener listener = null;
	/**
	 * Starts as OK; the methods here only ever set it to FAILURE, TIMEOUT or UNKNOWN, never back
	 * to OK.
	 */
	protected ResponseStatus responseStatus = ResponseStatus.HTTPRESPONE_OK;

	public HttpTask(HttpClient httpClient) {
		uriBuilder = new Uri.Builder();
		this.httpClient = httpClient;
	}

	public final String sendPost(HttpPost post) {
		String content = null;
		if (httpClient != null) {
			DnsResolver resolver = new DnsResolver();
			HttpResponse res = null;
			try {
				post.addHeader("Accept-Encoding", "gzip");
				res = httpClient.execute(post);
				content = HttpResponseReader.readResponse(res);
			} catch (Exception e) {
				e.printStackTrace();
				// No response at all: the cached-IP answer is used, and TIMEOUT is recorded only
				// if that is empty too; a response that failed while being read gives UNKNOWN
				// instead.
				if (res == null) {
					String ipResponse = resolver.fetchByCachedIp(post);
					String backupUrl = TextUtils.isEmpty(ipResponse) ? null : ipResponse;
					content = backupUrl;
					if (TextUtils.isEmpty(backupUrl)) {
						responseStatus = ResponseStatus.HTTPRESPONE_TIMEOUT;
					}
				} else {
					responseStatus = ResponseStatus.HTTPRESPONE_UNKNOWN;
				}
			}
		}
		return content;
	}

	public final void setListener(TaskResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the whole builder, dropping any query parameters added earlier, so call it before
	 * adding them.
	 */
	protected final void initUrl(String uri) {
		uriBuilder = Uri.parse(uri).buildUpon();
	}

	protected final void addQueryParam(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			uriBuilder.appendQueryParameter(key, value);
		}
	}

	/**
	 * Unlike initUrl, keeps query parameters that were already appended.
	 */
	protected final void setUrlParts(String scheme, String authority, String path) {
		uriBuilder.scheme(scheme);
		uriBuilder.authority(authority);
		uriBuilder.path(path);
	}

	/**
	 * Unlike addQueryParam, empty keys are not filtered here.
	 */
	protected final void addQueryParams(Map<String, String> queryParams) {
		if (queryParams != null) {
			for (Map.Entry<String, String> entry : queryParams.entrySet())
				uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
	}

	protected final void addFormParam(String key, String value) {
		if (!TextUtils.isEmpty(key)) {
			if (params == null) {
				params = new ArrayList<NameValuePair>();
			}
			NameValuePair param = new BasicNameValuePair(key, value);
			params.add(param);
		}
	}

	public final ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	protected final String buildUrl() {
		return uriBuilder.build().toString();
	}

	public final String executeGet() {
		String resultString = null;
		String primaryUrl = buildUrl();
		if ((httpClient != null) && (primaryUrl != null)) {
			DnsResolver resolver = new DnsResolver();
			HttpGet get = new HttpGet(primaryUrl);
			HttpResponse res = null;

			try {
				get.addHeader("Accept-Encoding", "gzip");
				res = httpClient.execute(get);
				// A non-200 status is recorded as FAILURE, but the body is still read and
				// returned.
				if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					responseStatus = ResponseStatus.HTTPRESPONE_FAILURE;
				}
				resultString = HttpResponseReader.readResponse(res);

				if (HashUtils.isChecksumInvalid(resultString)) {
					String ipResponse = resolver.fetchByCachedIp(get);
					if (!TextUtils.isEmpty(ipResponse)) {
						resultString = ipResponse;
						// A usable cached-IP answer replaces the body and leaves the status as
						// already set.
						return resultString;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (res == null) {
					String ipResponse = resolver.fetchByCachedIp(get);
					resultString = TextUtils.isEmpty(ipResponse) ? resultString : ipResponse;
					if (TextUtils.isEmpty(resultString)) {
						responseStatus = ResponseStatus.HTTPRESPONE_TIMEOUT;
					}
				} else {
					// A response arrived but a later step threw; whatever body was already read is
					// still returned.
					responseStatus = ResponseStatus.HTTPRESPONE_UNKNOWN;
				}
			}
		}

		return resultString;
	}

	/**
	 * Same flow as executeGet, but without the gzip header or a status-code check, decoding the
	 * entity directly as UTF-8.
	 */
	public final String executeGetText() {
		String resultString = null;
		String primaryUrl = this.buildUrl();
		if ((httpClient != null) && (primaryUrl != null)) {
			HttpGet get = new HttpGet(primaryUrl);
			DnsResolver resolver = new DnsResolver();
			HttpResponse res = null;

			try {
				res = httpClient.execute(get);
				resultString = EntityUtils.toString(res.getEntity(), "UTF-8");

				if (HashUtils.isChecksumInvalid(resultString)) {
					String ipResponse = resolver.fetchByCachedIp(get);
					if (!TextUtils.isEmpty(ipResponse)) {
						resultString = ipResponse;
						return resultString;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (res == null) {
					String ipResponse = resolver.fetchByCachedIp(get);
					resultString = TextUtils.isEmpty(ipResponse) ? resultString : ipResponse;
					if (TextUtils.isEmpty(resultString)) {
						responseStatus = ResponseStatus.HTTPRESPONE_TIMEOUT;
					}
				} else {
					responseStatus = ResponseStatus.HTTPRESPONE_UNKNOWN;
				}
			}
		}

		return resultString;
	}

	public final String executePost() {
		String primaryUrl = buildUrl();
		if ((httpClient != null) && (primaryUrl != null)) {
			DnsResolver resolver = new DnsResolver();
			HttpPost post = new HttpPost(primaryUrl);
			String response = null;
			HttpResponse res = null;

			try {
				// The fields from addFormParam become a UTF-8 URL-encoded body.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				res = httpClient.execute(post);
				response = HttpResponseReader.readResponse(res);
				if (HashUtils.isChecksumInvalid(response)) {
					String ipResponse = resolver.fetchByCachedIp(post);
					if (!TextUtils.isEmpty(ipResponse)) {
						return ipResponse;
					}
				}
				return response;
			} catch (Exception e) {
				e.printStackTrace();
				if (res == null) {
					String ipResponse = resolver.fetchByCachedIp(post);
					response = TextUtils.isEmpty(ipResponse) ? response : ipResponse;
					if (TextUtils.isEmpty(response)) {
						responseStatus = ResponseStatus.HTTPRESPONE_TIMEOUT;
					}
					return response;
				} else {
					responseStatus = ResponseStatus.HTTPRESPONE_UNKNOWN;
				}
			}
		}
		// Null when there is no client, or when a response arrived but a later step threw.
		return null;
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected void onPostExecute(Object result) {
		// Cancelled tasks deliver nothing to the listener.
		if (listener != null && !isCancelled()) {
			listener.onResult(this, result);
		}
	}
}
