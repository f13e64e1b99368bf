// Stand-in for the obfuscated Gson tree reader (com.google.gson.internal.bind.JsonTreeReader), with
// only the member JsonReader$1 calls: o() turns the pending name into a string value.
package com.b.a.b.a;

import com.b.a.d.JsonReader;

import java.io.IOException;
import java.io.Reader;

public final class JsonTreeReader extends JsonReader {
    public JsonTreeReader(Reader reader) {
        super(reader);
    }

    /** promoteNameToValue */
    public void o() {
        try {
            com.google.gson.internal.JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
