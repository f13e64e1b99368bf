package com.net.dnscache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.net.util.Base642;
import com.net.util.HashUtils;
import com.net.util.ResponseReader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsCache {
   private static volatile DnsCache instance;
   public Context context;
   private HttpGet cloudRequest;
   private HashMap<String, String> hosts;
   private boolean refreshing;

   private DnsCache() {
      this.refreshing = false;
      this.cloudRequest = new HttpGet("http://dnsmap.example/all");
   }

   public static DnsCache getInstance() {
      if(instance == null) {
         synchronized(DnsCache.class) {
            if(instance == null) {
               instance = new DnsCache();
            }
         }
      }

      return instance;
   }

   // The response is a 32-character hash of the body followed by the JSON body.
   private synchronized void parseResponse(String response) {
      try {
         if(response != null && response.length() >= 32) {
            String hash = response.substring(0, 32);
            String body = response.substring(32);
            if(hash.equals(HashUtils.md5Hex(body.getBytes()))) {
               byte[] decoded = Base642.decode(new JSONObject(body).getJSONObject("data").optString("data"));
               String json = new String(decoded);
               JSONArray array = new JSONArray(json);
               if(array.length() > 0) {
                  this.hosts = new HashMap<String, String>();
                  for(int i = 0; i < array.length(); ++i) {
                     JSONObject entry = (JSONObject)array.get(i);
                     this.hosts.put(entry.optString("name"), entry.optString("ip"));
                  }
               }
            }
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   private synchronized void setRefreshing(boolean refreshing) {
      this.refreshing = refreshing;
   }

   // Downloads the host mapping by the cloud host name or by its saved IP;
   // an unusable answer by host name is retried by the saved IP.
   private String fetchMapping(boolean byIp) {
      MobclickAgent.onEvent(this.context, new StringBuilder("DnsCache_RequestMappingRelationBy").append(byIp ? "Ip" : "Host").toString());
      String result = null;
      DefaultHttpClientConnection connection = new DefaultHttpClientConnection();
      try {
         connection.bind(new Socket(byIp ? this.readSavedIp() : this.cloudRequest.getURI().getHost(), 80), new BasicHttpParams());
         URI uri = this.cloudRequest.getURI();
         String host = uri.getHost();
         String scheme = uri.getScheme();
         String prefix = new StringBuilder(String.valueOf(scheme)).append("://").append(host).toString();
         String path = uri.toString().substring(prefix.length());
         new StringBuilder("getDnsCacheRequest------socket::").append(byIp ? this.readSavedIp() : this.cloudRequest.getURI().getHost());
         BasicHttpRequest request = new BasicHttpRequest(this.cloudRequest.getMethod(), path, HttpVersion.HTTP_1_1);
         request.addHeader("Host", host);
         request.addHeader("Connection", "Keep-Alive");
         request.addHeader("Accept-Encoding", "gzip");
         request.addHeader("User-Agent", "DemoPlayer/3.4.5 Android/4.3 DEMO");
         BasicHttpProcessor processor = new BasicHttpProcessor();
         HttpRequestExecutor executor = new HttpRequestExecutor();
         BasicHttpContext httpContext = new BasicHttpContext();
         executor.preProcess(request, processor, httpContext);
         HttpResponse response = executor.execute(request, connection, httpContext);
         executor.postProcess(response, processor, httpContext);
         result = ResponseReader.readResponse(response);
         connection.close();
         if(!byIp && HashUtils.isChecksumInvalid(result)) {
            result = this.fetchMapping(true);
         }
      } catch (Exception e) {
         MobclickAgent.onEvent(this.context, new StringBuilder("DnsCache_RequestMappingRelationBy").append(byIp ? "Ip" : "Host").append("_fail").toString());

         try {
            connection.close();
         } catch (IOException closeError) {
            closeError.printStackTrace();
         }

         if(!byIp && HashUtils.isChecksumInvalid(result)) {
            result = this.fetchMapping(true);
         }
      } finally {
         try {
            connection.close();
         } catch (IOException ignored) {
         }
      }

      return result;
   }

   private String readSavedIp() {
      return PrefStore.getPref(this.context, "key_dnscache_inip");
   }

   private synchronized void saveNetType() {
      PrefStore.putPref(this.context, "key_dnscache_nettype", this.getNetType());
   }

   public final synchronized String lookupIp(HttpUriRequest request) {
      String ip;
      if(this.hosts != null && this.hosts.size() > 0) {
         ip = this.hosts.get(request.getURI().getHost());
      } else {
         ip = null;
      }

      return ip;
   }

   // "wifi" plus the SSID, or the mobile generation; null when unknown.
   public final String getNetType() {
      NetworkInfo info = ((ConnectivityManager)this.context.getSystemService("connectivity")).getActiveNetworkInfo();
      if(info != null) {
         if(info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager)this.context.getSystemService("wifi");

            WifiInfo connectionInfo;
            try {
               connectionInfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {
               e.printStackTrace();
               connectionInfo = null;
            }

            if(connectionInfo != null) {
               return "wifi" + connectionInfo.getSSID();
            }
         } else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subtype = info.getSubtype();
            if(subtype == TelephonyManager.NETWORK_TYPE_CDMA || subtype == TelephonyManager.NETWORK_TYPE_GPRS || subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
               return "2g";
            }

            if(subtype == TelephonyManager.NETWORK_TYPE_UMTS || subtype == TelephonyManager.NETWORK_TYPE_HSDPA || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0 || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
               return "3g";
            }

            if(subtype == TelephonyManager.NETWORK_TYPE_LTE) {
               return "4g";
            }
         }
      }

      return null;
   }

   public final synchronized boolean hasHosts() {
      boolean present;
      if(this.hosts != null && this.hosts.size() > 0) {
         present = true;
      } else {
         present = false;
      }

      return present;
   }

   public final synchronized boolean isRefreshing() {
      return this.refreshing;
   }

   public final synchronized String loadSavedNetType() {
      return PrefStore.getPref(this.context, "key_dnscache_nettype");
   }

   // Reloads the mapping, then wakes the threads waiting for it.
   public final void refresh() {
      this.setRefreshing(true);
      this.saveNetType();
      String response = this.fetchMapping(false);
      if(response != null) {
         this.parseResponse(response);
         PrefStore.putPref(this.context, "key_dnscache_inip", this.lookupIp(this.cloudRequest));
      }

      this.setRefreshing(false);
      synchronized(this) {
         this.notifyAll();
      }
   }
}
