// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.h.b;

/**
 * Stand-in for the image loader's simple target (obfuscated image-loading library): the caller
 * handles the loaded image.
 */
public abstract class g extends a {
    public g() {
    }
}
