// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.c;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the image loader's model cache (obfuscated image-loading library): keeps the most
 * recently used size entries.
 */
public class n<A, B> {

    private final Map<A, B> cache;

    public n(final int size) {
        cache = Collections.synchronizedMap(new LinkedHashMap<A, B>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<A, B> eldest) {
                return size() > size;
            }
        });
    }

    public B a(A model) {
        return cache.get(model);
    }

    public void a(A model, B value) {
        cache.put(model, value);
    }
}
