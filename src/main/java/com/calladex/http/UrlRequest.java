/*
 * Builds a GET URL with query parameters and downloads its body, accepting the body only when it
 * carries a matching MD5 prefix. Callers create the request with a base URL, add parameters with
 * addParam, then call fetchBody. fetchBody connects, reads every line and passes the joined text
 * to verifyAndStrip. A failure along the way, including a non-200 status, ends in a null result
 * rather than an exception.
 */
package com.calladex.http;

import android.net.Uri;
import android.text.TextUtils;

import com.calladex.hash.Md5Codec;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlRequest {
    /**
     * Subclasses share this builder; parameters accumulate in it until the URL is read.
     */
    protected Uri.Builder builder;

    public UrlRequest(String url) {
        this.builder = Uri.parse(url).buildUpon();
    }

    public final String getUrl() {
        return this.builder.build().toString();
    }

    /**
     * Expects the first 32 characters to be the lowercase hex MD5 of the rest of the text. On a
     * match it returns that rest; otherwise it returns null, as it also does for input shorter
     * than 32 characters. Example: the MD5 hex of "abc" followed by "abc" returns "abc".
     */
    private static String verifyAndStrip(String input) {
        try {
            boolean result = false;
            if (input != null && input.length() >= 32) {
                result = true;
            }
            if (result) {
                String checksum = input.substring(0, 32);
                String data = input.substring(32);
                new StringBuilder("result MD5:").append(Md5Codec.md5Hex(data.getBytes()));
                if (checksum.equals(Md5Codec.md5Hex(data.getBytes()))) {
                    return data;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void addParam(final String name, final String value){
        // Empty names or values are skipped, and a name already in the query is not appended
        // again, so the first value added for a name wins.
        if ((!TextUtils.isEmpty(name)) && (!TextUtils.isEmpty(value)) && this.builder.build().getQueryParameter(name) == null) {
            this.builder.appendQueryParameter(name, value);
        }
    }

    public String fetchBody() {
        final StringBuilder stringBuilder = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        try {
            new StringBuilder("【DRM】this.getUrl():").append(getUrl());
            httpURLConnection = (HttpURLConnection)new URL(getUrl()).openConnection();
            if (httpURLConnection != null) {
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setConnectTimeout(60000);
                httpURLConnection.setReadTimeout(60000);
            }
            httpURLConnection.connect();
            final int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == 200) {
                final InputStream inputStream = httpURLConnection.getInputStream();
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    String string;
                    // readLine drops line terminators, so a multi-line body is joined without
                    // newlines before the checksum is computed.
                    while ((string = bufferedReader.readLine()) != null) {
                        stringBuilder.append(string);
                    }
                } finally {
                    bufferedReader.close();
                    inputStream.close();
                }
            } else {
                // Thrown only to reach the catch below, which prints it; nothing has been appended
                // by then, so verification later returns null.
                throw new IllegalStateException("http request failed ,response Code :" + responseCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        // An empty body left by any failure fails the 32-character length check and gives null.
        return verifyAndStrip(stringBuilder.toString());
    }
}
