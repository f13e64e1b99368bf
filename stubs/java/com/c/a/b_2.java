// Stand-in for an obfuscated SDK singleton (com.c.a), which no registry serves.
package com.c.a;

import android.content.Context;

/**
 * Stand-in for an obfuscated SDK singleton that the application hands its context to at start.
 */
public class b_2 {

    private static final b_2 instance = new b_2();

    public Context a;

    public static b_2 a() {
        return instance;
    }
}
