package com.net.dnscache;

import android.text.TextUtils;

import com.net.util.HashUtils;
import com.net.util.ResponseReader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

public final class DnsResolver {
   private DnsCache cache = DnsCache.getInstance();

   // Loads the host mapping (or waits for a load already running), then requests by IP.
   private String refreshAndFetchByIp(HttpUriRequest request) {
      String result = null;
      new StringBuilder("checkAndGetResult url--- come:").append(request.getURI().toString());
      if(!this.cache.isRefreshing()) {
         this.cache.refresh();
         if(!TextUtils.isEmpty(this.cache.lookupIp(request))) {
            result = this.fetchByIp(request);
         }
      } else {
         DnsCache lock = this.cache;
         synchronized(lock) {
            try {
               new StringBuilder("checkAndGetResult url--- wait start:").append(request.getURI().toString());
               if(this.cache.isRefreshing()) {
                  this.cache.wait();
               }
               new StringBuilder("checkAndGetResult url--- wait stop:").append(request.getURI().toString());
               if(!TextUtils.isEmpty(this.cache.lookupIp(request))) {
                  result = this.fetchByIp(request);
               }
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               e.printStackTrace();
            }
         }
      }

      return result;
   }

   // Sends the request straight to the cached IP of its host, keeping the original Host header.
   private String fetchByIp(HttpUriRequest request) {
      MobclickAgent.onEvent(this.cache.context, "DnsCache_RequestByIp");
      String result = null;
      URI uri = request.getURI();
      String host = uri.getHost();
      String scheme = uri.getScheme();
      DefaultHttpClientConnection connection = new DefaultHttpClientConnection();
      try {
         connection.bind(new Socket(this.cache.lookupIp(request), 80), new BasicHttpParams());
         String prefix = new StringBuilder(String.valueOf(scheme)).append("://").append(host).toString();
         String path = uri.toString().substring(prefix.length());
         new StringBuilder("getHttpRequestByIp------socket::").append(request.getURI()).append("-------").append(this.cache.lookupIp(request));
         BasicHttpRequest ipRequest = new BasicHttpRequest(request.getMethod(), path, HttpVersion.HTTP_1_1);
         ipRequest.addHeader("Host", host);
         ipRequest.addHeader("Connection", "Keep-Alive");
         ipRequest.addHeader("Accept-Encoding", "gzip");
         ipRequest.addHeader("User-Agent", "DemoPlayer/3.4.5 Android/4.3 DEMO");
         BasicHttpProcessor processor = new BasicHttpProcessor();
         HttpRequestExecutor executor = new HttpRequestExecutor();
         BasicHttpContext context = new BasicHttpContext();
         executor.preProcess(ipRequest, processor, context);
         HttpResponse response = executor.execute(ipRequest, connection, context);
         executor.postProcess(response, processor, context);
         result = ResponseReader.readResponse(response);
         connection.close();
      } catch (Exception e) {
         MobclickAgent.onEvent(this.cache.context, "DnsCache_RequestByIp_fail");
         try {
            connection.close();
         } catch (IOException ignored) {
         }
      } finally {
         try {
            connection.close();
         } catch (IOException ignored) {
         }
      }

      return result;
   }

   public final String fetchByCachedIp(HttpUriRequest request) {
      String result = null;
      MobclickAgent.onEvent(this.cache.context, "DnsCache_In");
      if(!HashUtils.isNetworkAvailable(this.cache.context)) {
         MobclickAgent.onEvent(this.cache.context, "DnsCache_Net_Disabled");
      } else if(!this.cache.hasHosts()) {
         result = this.refreshAndFetchByIp(request);
      } else {
         String savedNetType = this.cache.loadSavedNetType();
         String netType = this.cache.getNetType();
         if(!TextUtils.isEmpty(netType)) {
            if(!netType.equals(savedNetType)) {
               result = this.refreshAndFetchByIp(request);
               MobclickAgent.onEvent(this.cache.context, "DnsCache_Net_Switch");
            } else if(!TextUtils.isEmpty(this.cache.lookupIp(request))) {
               result = this.fetchByIp(request);
            }
         }
      }

      return result;
   }
}
