/*
 * Part of the server stand-in (see Main): who a caller is. The main API knows its user by the
 * fquc parameter: a users.json entry with that "fquc", else the account host's session of that
 * cookie, else a user made up for that fquc (named after it) on first sight.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.str;

final class Users {
    private Users() {
    }

    static String idOf(Store s, String fquc) {
        for (JsonElement e : s.arr("users")) {
            if (str(e.getAsJsonObject(), "fquc").equals(fquc)) {
                return str(e.getAsJsonObject(), "id");
            }
        }
        JsonObject session = s.sessions.get(fquc);
        if (session != null) {
            return str(session, "uid");
        }
        String id = "f" + Req.md5Hex(fquc.getBytes(StandardCharsets.UTF_8)).substring(0, 8);
        if (!s.people.containsKey(id)) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("name", "user " + id.substring(1, 5));
            s.people.put(id, p);
        }
        return id;
    }

    static String nameOf(Store s, String fquc) {
        String id = idOf(s, fquc);
        JsonObject a = s.byId("users", id);
        if (a == null) {
            a = synthetic(s, id);
        }
        return a == null ? id : str(a, "name");
    }

    /** A user that is not in users.json: an account of the account host, or made up for an fquc. */
    static JsonObject synthetic(Store s, String id) {
        for (JsonObject session : s.sessions.values()) {
            if (str(session, "uid").equals(id)) {
                JsonObject p = new JsonObject();
                p.addProperty("id", id);
                p.addProperty("name", str(session, "nickname"));
                p.addProperty("desc", str(session, "spec_sign"));
                return p;
            }
        }
        return s.people.get(id);
    }

    static boolean known(Store s, String id) {
        return synthetic(s, id) != null;
    }

    /** The videos the user of fquc uploaded, newest first, whatever their state. */
    static List<JsonObject> videosOf(Store s, String fquc) {
        String id = idOf(s, fquc);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : s.videoOrder) {
            if (str(v, "uploader").equals(id)) {
                out.add(0, v);
            }
        }
        return out;
    }
}
