package com.qihoo.xstmcrack.localparse.functions;

import com.qihoo.xstmcrack.util.HttpClientFactory;
import com.qihoo.xstmcrack.util.Logger;
import com.qihoo.xstmcrack.util.ResponseReader;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.keplerproject.luajava.JavaFunction;
import org.keplerproject.luajava.LuaState;

/**
 * jhttpget(url): the body of a GET of url, or nil when the request fails.
 */
public final class HttpGetFunction extends JavaFunction {

	public HttpGetFunction(LuaState L) {
		super(L);
	}

	@Override
	public int execute() {
		String body = null;
		DefaultHttpClient client = HttpClientFactory.createHttpClient(null);
		try {
			body = ResponseReader.readResponse(client.execute(new HttpGet(L.toString(2))));
		} catch (Exception e) {
			Logger.error("HttpGetFunction", "execute", e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		L.a(body);
		return 1;
	}
}
