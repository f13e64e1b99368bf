// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.c;

import java.util.Map;

/**
 * Stand-in for the image loader's URL model (obfuscated image-loading library): an image URL and
 * the headers to send with it. Equal when URL and headers are equal, so it can key a cache.
 */
public class d {

    private final String url;
    private final e headers;

    public d(String url) {
        this(url, e.b);
    }

    public d(String url, e headers) {
        this.url = url;
        this.headers = headers;
    }

    public String b() {
        return url;
    }

    public Map<String, String> c() {
        return headers.a();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d && url.equals(((d) o).url) && c().equals(((d) o).c());
    }

    @Override
    public int hashCode() {
        return 31 * url.hashCode() + c().hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
