package com.qihoo.xstmcrack.localparse.functions;

import com.qihoo.xstmcrack.util.HttpClientFactory;
import com.qihoo.xstmcrack.util.Logger;
import com.qihoo.xstmcrack.util.ResponseReader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * jhttppost(url, body): the reply body of a POST of body to url, or nil when it fails.
 */
public final class HttpPostFunction extends JavaFunction {

	public HttpPostFunction(LuaState L) {
		super(L);
	}

	@Override
	public int execute() {
		String body = null;
		DefaultHttpClient client = HttpClientFactory.createHttpClient(null);
		try {
			HttpPost post = new HttpPost(L.toString(2));
			post.setEntity(new StringEntity(L.toString(3), "UTF-8"));
			body = ResponseReader.readResponse(client.execute(post));
		} catch (Exception e) {
			Logger.error("HttpPostFunction", "execute", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		L.a(body);
		return 1;
	}
}
