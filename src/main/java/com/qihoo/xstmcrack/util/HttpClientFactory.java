/*
 * Creates Apache HTTP clients with 50-second connect and socket timeouts and a user agent carrying
 * the app version and Android release. A throwaway DefaultHttpClient supplies the default params
 * and scheme registry. These are handed to a ThreadSafeClientConnManager, so the returned client
 * can be shared across threads.
 */
package com.qihoo.xstmcrack.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.net.URLEncoder;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Helper class for creating an http client with useful defaults
 **/
public final class HttpClientFactory {

    /**
     * URLEncoder turns spaces into '+', so they are rewritten as %20; "4.4 beta" becomes
     * "4.4%20beta". An encoding failure yields "".
     */
    private static String urlEncode(String str) {
        String result = "";
        try {
            result = URLEncoder.encode(str, "UTF-8");
            
            result = result.replaceAll("\\+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
  public static DefaultHttpClient createHttpClient(Context context) {
    DefaultHttpClient client = new DefaultHttpClient();
    ClientConnectionManager mgr = client.getConnectionManager();
    
    // Values are in milliseconds, so each timeout is 50 seconds.
    client.getParams().setParameter("http.connection.timeout", 50000);
    client.getParams().setParameter("http.socket.timeout", 50000);
       
    String sysVer = Build.VERSION.RELEASE;
    if (sysVer != null) {
        sysVer = urlEncode(sysVer);
    }
    String userAgent= "Acme Video App/"+getAppVersion(context)+" Android/OSVer ACME";
    // With version "2.1" and release "4.4", the agent is "Acme Video App/2.1 Android/4.4 ACME".
    userAgent = userAgent.replace("OSVer", sysVer);
        
    HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        
    HttpParams httpParams=client.getParams();
        
        
    // The new client reuses the first client's params, so the timeouts and user agent set above
    // carry over.
    return new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, mgr.getSchemeRegistry()),httpParams );
  }
  /**
   * Returns "" when the package lookup fails. A null versionName is returned as null and appears
   * as "null" when concatenated.
   */
  private static String getAppVersion(Context context) {
      String versionStr = "";
      try { 
          PackageManager pkManager = context.getPackageManager(); 
  
          PackageInfo pkInfo = pkManager.getPackageInfo(context.getPackageName(), 0);
  
          if (pkInfo != null) {       
              versionStr = pkInfo.versionName; // 版本号
          }
      } catch (Exception e) {
             
      }
      
      return versionStr;
  }
}
