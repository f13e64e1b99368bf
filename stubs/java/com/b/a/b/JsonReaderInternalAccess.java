// Stand-in for the obfuscated Gson internal (com.google.gson.internal.JsonReaderInternalAccess):
// the type JsonReader$1 implements.
package com.b.a.b;

import com.b.a.d.JsonReader;

public abstract class JsonReaderInternalAccess {
    public abstract void promoteNameToValue(JsonReader reader);
}
