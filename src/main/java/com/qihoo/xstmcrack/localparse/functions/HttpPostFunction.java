package com.qihoo.xstmcrack.localparse.functions;

import com.qihoo.xstmcrack.util.HttpClientFactory;
import com.qihoo.xstmcrack.util.Logger;
import com.qihoo.xstmcrack.util.ResponseReader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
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
		try {
			HttpPost post = new HttpPost(L.toString(2));
			post.setEntity(new StringEntity(L.toString(3), "UTF-8"));
			body = ResponseReader.readResponse(HttpClientFactory.createHttpClient(null).execute(post));
		} catch (Exception e) {
			Logger.error("HttpPostFunction", "execute", e);
		}
		L.a(body);
		return 1;
	}
}
