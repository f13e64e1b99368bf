package com.qihoo.app;

import android.app.Application;
import android.content.Context;

import com.net.dnscache.DnsCache;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The process's Application: the one context every part of the app reaches statically, and the
 * HTTP client the request tasks share.
 */
public class AppContext extends Application {

    private static AppContext instance;
    private HttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The DNS-map fallback of the request tasks reads its preferences and network state here.
        DnsCache.getInstance().context = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Created on first use; one client for every task, so its connection manager is thread-safe
     * (tasks run on AsyncTask's pool).
     */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            SchemeRegistry schemes = new SchemeRegistry();
            schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemes);
            httpClient = new DefaultHttpClient(manager, params);
        }
        return httpClient;
    }
}
