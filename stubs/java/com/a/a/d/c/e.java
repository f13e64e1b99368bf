// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.c;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the image loader's request headers (obfuscated image-loading library).
 */
public interface e {

    /** No headers. */
    e b = new e() {
        @Override
        public Map<String, String> a() {
            return Collections.emptyMap();
        }
    };

    Map<String, String> a();
}
