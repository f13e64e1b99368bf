/*
 * Part of the server stand-in (see Main): one request, with its query, form and multipart
 * parameters read, and the reply helpers (the main API's signed JSON, plain text, bytes).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

final class Req {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    final HttpExchange ex;
    final String host;
    final String path;
    final String method;
    /** Query and url-encoded form parameters (the first value of each name). */
    final Map<String, String> params = new LinkedHashMap<>();
    /** Multipart parts by field name: text fields are also in params. */
    final Map<String, Part> parts = new LinkedHashMap<>();
    final byte[] body;

    static final class Part {
        String filename;
        byte[] data;
    }

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h == null) {
            h = "";
        }
        int colon = h.indexOf(':');
        host = (colon >= 0 ? h.substring(0, colon) : h).toLowerCase();
        path = ex.getRequestURI().getPath();
        method = ex.getRequestMethod();
        body = ex.getRequestBody().readAllBytes();
        parseQuery(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8));
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                parseMultipart(m.group(1));
            }
        }
    }

    String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    int pInt(String name, int def) {
        try {
            return Integer.parseInt(p(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseQuery(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq >= 0 ? pair.substring(0, eq) : pair;
            String v = eq >= 0 ? pair.substring(eq + 1) : "";
            k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            params.putIfAbsent(k, v);
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the next delimiter
            Part part = new Part();
            part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    part.filename = file.group(1);
                } else {
                    params.putIfAbsent(name.group(1), new String(part.data, StandardCharsets.UTF_8));
                }
                parts.put(name.group(1), part);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- replies ----

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lower-case md5 hex of the JSON text, then the JSON text. */
    static String sign(JsonElement json) {
        String text = GSON.toJson(json);
        return md5Hex(text.getBytes(StandardCharsets.UTF_8)) + text;
    }

    /** Main API envelope {"error","msg","data"}, signed; data is left out when null. */
    void api(int error, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", data);
        }
        signed(o);
    }

    void signed(JsonElement json) throws IOException {
        text(200, "application/json; charset=utf-8", sign(json));
    }

    void text(int status, String type, String text) throws IOException {
        bytes(status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    void bytes(int status, String type, byte[] data) throws IOException {
        String enc = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (enc != null && enc.contains("gzip") && data.length > 0
                && (type.startsWith("application/json") || type.startsWith("text/"))) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
                gz.write(data);
            }
            data = bos.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
        Main.log(ex, status);
    }

    void notFound() throws IOException {
        text(404, "text/plain", "not found");
    }
}
