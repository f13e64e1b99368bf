/*
 * Part of the server stand-in (see Main): the xstm host, which resolves a video through Lua
 * scripts. /play/<id> gives the video's resolution config (unsigned JSON: ref, site, currqua,
 * isM3U8, LP with the order of the parsers and the scripts with their md5), /script/<name> the
 * scripts of data/scripts (the entry script android.lua Base64-encoded, as the player library's
 * script decoder hands it on), /ref/<id> the video's page the site script reads: key=value lines
 * with the duration and the address of its first stream.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

final class Xstm {
    private static final String HOST = "http://xstm.v.player.example";

    private Xstm() {
    }

    static void handle(Store s, Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/play/")) {
            config(s, r, s.videos.get(path.substring("/play/".length())));
        } else if (path.startsWith("/script/")) {
            byte[] script = script(s, path.substring("/script/".length()));
            if (script == null) {
                r.notFound();
            } else {
                r.bytes(200, "text/plain; charset=utf-8", script);
            }
        } else if (path.startsWith("/ref/")) {
            JsonObject v = s.videos.get(path.substring("/ref/".length()));
            if (v == null || !v.has("play")) {
                r.notFound();
                return;
            }
            JsonObject play = v.getAsJsonObject("play");
            JsonObject first = play.getAsJsonArray("videos").get(0).getAsJsonObject();
            r.text(200, "text/plain; charset=utf-8", "title=" + Store.str(v, "title") + "\nduration="
                    + play.get("duration").getAsString() + "\nurl=" + Store.str(first, "url") + "\n");
        } else {
            r.notFound();
        }
    }

    /** The script as served, or null when data/scripts has no such file. */
    private static byte[] script(Store s, String name) throws IOException {
        Path file = s.dataDir.resolve("scripts").resolve(name).normalize();
        if (!file.startsWith(s.dataDir.resolve("scripts")) || !Files.isRegularFile(file)) {
            return null;
        }
        byte[] bytes = Files.readAllBytes(file);
        return name.equals("android.lua") ? Base64.getEncoder().encode(bytes) : bytes;
    }

    private static void config(Store s, Req r, JsonObject v) throws IOException {
        if (v == null || !v.has("play")) {
            r.notFound();
            return;
        }
        JsonObject play = v.getAsJsonObject("play");
        String site = Store.str(play, "site");
        JsonObject o = new JsonObject();
        o.addProperty("ref", HOST + "/ref/" + Store.str(v, "id"));
        o.addProperty("site", site);
        JsonObject quality = new JsonObject();
        quality.add(Store.str(play.getAsJsonObject("currqua"), "key"), play.getAsJsonObject("currqua"));
        o.add("currqua", quality);
        o.addProperty("isM3U8", "m3u8".equals(Store.str(play, "stype")));
        JsonObject lp = new JsonObject();
        JsonArray control = new JsonArray();
        control.add("robot");
        control.add("local");
        lp.add("control", control);
        JsonArray dcontrol = new JsonArray();
        dcontrol.add("local");
        lp.add("dcontrol", dcontrol);
        lp.add("lib", lib(s, "android.lua"));
        lp.add("robot", lib(s, "robot.lua"));
        lp.add("local", lib(s, site + ".lua"));
        o.add("LP", lp);
        r.text(200, "application/json; charset=utf-8", Req.GSON.toJson(o));
    }

    private static JsonObject lib(Store s, String name) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("url", HOST + "/script/" + name);
        byte[] script = script(s, name);
        o.addProperty("md5", script == null ? "" : Req.md5Hex(script));
        return o;
    }
}
