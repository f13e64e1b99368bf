// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.c;

/**
 * Stand-in for the image loader's model loader (obfuscated image-loading library): gives the data
 * fetcher for a model.
 */
public interface p<T, Y> {
    com.a.a.d.a.c a(T model, int width, int height);
}
