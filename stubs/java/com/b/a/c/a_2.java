// Stand-in for the obfuscated Gson TypeToken (com.google.gson.reflect.TypeToken): an anonymous
// subclass captures its type argument, which b() returns for Gson.
package com.b.a.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {
    private final Type type;

    protected a_2() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** getType */
    public final Type b() {
        return type;
    }
}
