// Stand-in for the obfuscated Gson stream reader (com.google.gson.stream.JsonReader) with only the
// members JsonReader$1 uses; it hands on to Gson's reader. i holds the kind of the token peeked
// (Gson's numbering: 8-10 values, 12-14 names).
package com.b.a.d;

import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

public class JsonReader {
    protected final com.google.gson.stream.JsonReader in;
    int i;

    public JsonReader(Reader reader) {
        in = new com.google.gson.stream.JsonReader(reader);
    }

    /** doPeek */
    static int access$4900(JsonReader reader) {
        switch (reader.f()) {
            case BEGIN_OBJECT: reader.i = 1; break;
            case END_OBJECT: reader.i = 2; break;
            case BEGIN_ARRAY: reader.i = 3; break;
            case END_ARRAY: reader.i = 4; break;
            case BOOLEAN: reader.i = 5; break;
            case NULL: reader.i = 7; break;
            case STRING: reader.i = 9; break;
            case NAME: reader.i = 13; break;
            case NUMBER: reader.i = 16; break;
            default: reader.i = 17; break;
        }
        return reader.i;
    }

    /** getLineNumber */
    static int access$5600(JsonReader reader) {
        return reader.location("line");
    }

    /** peek */
    JsonToken f() {
        try {
            return in.peek();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** getColumnNumber */
    int u() {
        return location("column");
    }

    /** getPath */
    String q() {
        return in.getPath();
    }

    // Gson's reader tells its position only in its text: "... at line N column M path P".
    private int location(String word) {
        String text = in.toString();
        int start = text.indexOf(" " + word + " ") + word.length() + 2;
        return Integer.parseInt(text.substring(start, text.indexOf(' ', start)));
    }
}
