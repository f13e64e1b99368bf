// Stand-in for the obfuscated Gson facade (com.google.gson.Gson) under its shipped name: hands on to Gson.
package com.b.a;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class e {
    private final Gson gson = new Gson();

    /** fromJson */
    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** toJson */
    public String a(Object src, Type type) {
        return gson.toJson(src, type);
    }
}
