// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.a;

import java.io.IOException;

/**
 * Stand-in for the image loader's data fetcher (obfuscated image-loading library).
 */
public interface c {
    /**
     * Loads the data (for URLs an InputStream) on the calling thread.
     */
    Object a(int priority) throws IOException;
}
