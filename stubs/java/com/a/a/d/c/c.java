// Stand-in for the obfuscated image-loading library (com.a.a), which no registry serves.
package com.a.a.d.c;

/**
 * Stand-in for the image loader's factory of model loaders (obfuscated image-loading library),
 * which model-loader factories are given when they are built. Nothing here asks it for anything.
 */
public class c {
}
