/*
 * Part of the server stand-in (see Main): the data files and the in-memory state. Every
 * stubs/server/data/*.json is an object; the files are merged key by key (arrays are joined,
 * objects merged), so each area can add entries in a file of its own.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

final class Store {
    final Path dataDir;
    final String ip;
    final JsonObject data = new JsonObject();

    /** Videos of the data files and uploads, by id. */
    final Map<String, JsonObject> videos = new HashMap<>();
    final List<JsonObject> videoOrder = new ArrayList<>();
    /** Comments by msgid; top-level ones per video (newest first), replies per comment. */
    final Map<String, JsonObject> comments = new HashMap<>();
    final Map<String, List<JsonObject>> videoComments = new HashMap<>();
    final Map<String, List<JsonObject>> replies = new HashMap<>();
    /** Voters per "video:<id>:up|down" or "comment:<msgid>". */
    final Map<String, Set<String>> votes = new HashMap<>();
    /** Followed account ids and joined circle ids per user (fquc). */
    final Map<String, LinkedHashSet<String>> follows = new HashMap<>();
    final Map<String, LinkedHashSet<String>> joins = new HashMap<>();
    final Map<String, Integer> plays = new HashMap<>();
    /** Next offset of channel/minilist per device token and channel title. */
    final Map<String, Integer> feedCursor = new HashMap<>();
    /** Uploads by token of the segmented upload, and by video id. */
    final Map<String, Upload> uploadsByToken = new HashMap<>();
    final Map<String, Upload> uploadsById = new HashMap<>();
    /** Users met only by their fquc (see Users). */
    final Map<String, JsonObject> people = new HashMap<>();
    /** Account host: accounts by uid, sessions (setCookie to account), captchas by phone. */
    final Map<String, JsonObject> accounts = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    /** Avatars sent to user/savethumb, by uid. */
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();
    /** Reports, logs, feedback, stats and DRM requests, each a record of its parameters. */
    final List<Map<String, String>> records = new ArrayList<>();
    private int nextId = 1;

    static final class Upload {
        String id;
        String fquc;
        String userId;
        String circleId;
        String token;
        long fileSize;
        String fileMd5;
        int total;
        final Map<Integer, byte[]> segments = new HashMap<>();
        /** 1 uploading, 2 processing (until onlineAt), 3 online, 4 failed. */
        int status = 1;
        long onlineAt;
        byte[] thumb;
    }

    Store(Path dataDir, String ip) throws IOException {
        this.dataDir = dataDir;
        this.ip = ip;
        try (Stream<Path> files = Files.list(dataDir)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json")).sorted()::iterator) {
                merge(JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        for (JsonElement e : arr("videos")) {
            addVideo(e.getAsJsonObject());
        }
        // A video the data gives no play of plays as the first one that has a play without DRM:
        // with its own sid, file and length (its duration label).
        JsonObject model = videoOrder.stream()
                .filter(v -> v.has("play") && str(v.getAsJsonObject("play"), "drmtype").isEmpty()).findFirst()
                .map(v -> v.getAsJsonObject("play")).orElse(null);
        for (JsonObject v : videoOrder) {
            if (model != null && !v.has("play") && v.has("lable")) {
                String[] mmss = str(v.getAsJsonObject("lable"), "content").split(":");
                int seconds = Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
                JsonObject play = model.deepCopy();
                play.addProperty("sid", "s-" + str(v, "id"));
                play.addProperty("duration", seconds);
                JsonObject file = play.getAsJsonArray("videos").get(0).getAsJsonObject();
                file.addProperty("duration", seconds);
                file.addProperty("url", "https://api.service.example/media/" + str(v, "id") + ".mp4");
                v.add("play", play);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : arr("comments")) {
            // A data comment is dated "age" seconds before the server started.
            JsonObject c = e.getAsJsonObject();
            if (!c.has("createline")) {
                c.addProperty("createline", now - num(c, "age"));
            }
            addComment(c);
        }
    }

    private void merge(JsonObject file) {
        for (Map.Entry<String, JsonElement> e : file.entrySet()) {
            JsonElement old = data.get(e.getKey());
            if (old != null && old.isJsonArray() && e.getValue().isJsonArray()) {
                old.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
            } else if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet()) {
                    old.getAsJsonObject().add(f.getKey(), f.getValue());
                }
            } else {
                data.add(e.getKey(), e.getValue());
            }
        }
    }

    JsonArray arr(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonObject obj(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    int setting(String key, int def) {
        JsonElement e = obj("settings").get(key);
        return e == null ? def : e.getAsInt();
    }

    String newId(String prefix) {
        return prefix + (System.currentTimeMillis() / 1000) + (nextId++);
    }

    void addVideo(JsonObject v) {
        videos.put(str(v, "id"), v);
        videoOrder.add(v);
    }

    void addComment(JsonObject c) {
        comments.put(str(c, "msgid"), c);
        String parent = str(c, "parent");
        if (parent.isEmpty()) {
            videoComments.computeIfAbsent(str(c, "video"), k -> new ArrayList<>()).add(0, c);
        } else {
            replies.computeIfAbsent(parent, k -> new ArrayList<>()).add(0, c);
        }
    }

    /** Records a call the client does not read the reply of, and prints it. */
    void record(String kind, Req req) {
        Map<String, String> r = new HashMap<>(req.params);
        r.put("_kind", kind);
        r.put("_time", String.valueOf(System.currentTimeMillis()));
        records.add(r);
        System.out.println("recorded " + kind + " " + req.params);
    }

    /** Toggles voter in the set under key; true when newly added. */
    boolean vote(String key, String voter) {
        return votes.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(voter);
    }

    int voteCount(String key) {
        Set<String> s = votes.get(key);
        return s == null ? 0 : s.size();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The data object in array key whose "id" is id, or null. */
    JsonObject byId(String key, String id) {
        for (JsonElement e : arr(key)) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
