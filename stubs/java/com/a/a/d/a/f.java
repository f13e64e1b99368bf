// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.a;

import com.a.a.d.c.d;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the image loader's HTTP fetcher (obfuscated image-loading library): opens the
 * model's URL with its headers and gives the response body.
 */
public class f implements c {

    private final d url;

    public f(d url) {
        this.url = url;
    }

    @Override
    public Object a(int priority) throws IOException {
        return b(priority);
    }

    public InputStream b(int priority) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.b()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        for (Map.Entry<String, String> header : url.c().entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url.b());
        }
        return connection.getInputStream();
    }
}
