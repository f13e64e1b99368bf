// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.h.a;

/**
 * Stand-in for the image loader's transition animation (obfuscated image-loading library). The
 * stand-in loader does not animate; targets get null.
 */
public interface d {
}
