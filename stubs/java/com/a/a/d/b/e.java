// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.b;

/**
 * Stand-in for the image loader's disk cache strategy (obfuscated image-loading library). The
 * stand-in loader keeps no disk cache, so the choice changes nothing.
 */
public enum e {
    ALL, NONE
}
