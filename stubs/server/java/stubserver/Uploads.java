/*
 * Part of the server stand-in (see Main): the video upload. cmini/create (multipart, part "thumb")
 * makes the video and hands back the three addresses of the segmented upload on
 * api.service.example: /upload/start (gives the token), /upload/segment (one multipart part
 * "file" per segment, checked against its md5) and /upload/end (checks the whole file). The
 * video is then processing for settings.processSeconds, then online.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class Uploads {
    private Uploads() {
    }

    static int status(Store.Upload up) {
        if (up.status == 2 && System.currentTimeMillis() >= up.onlineAt) {
            up.status = 3;
        }
        return up.status;
    }

    static void create(Store s, Req r) throws IOException {
        String fquc = r.p("fquc");
        Req.Part thumb = r.parts.get("thumb");
        if (fquc.isEmpty()) {
            r.api(MainApi.NOT_SIGNED_IN, "please sign in", null);
            return;
        }
        if (thumb == null || thumb.data.length == 0
                || (!r.p("circleid").isEmpty() && s.byId("circles", r.p("circleid")) == null)) {
            r.api(MainApi.BAD_PARAMS, "missing thumb or unknown circle", null);
            return;
        }
        Store.Upload up = new Store.Upload();
        up.id = s.newId("up");
        up.fquc = fquc;
        up.userId = Users.idOf(s, fquc);
        up.circleId = r.p("circleid");
        up.thumb = thumb.data;
        s.uploadsById.put(up.id, up);

        JsonObject v = new JsonObject();
        v.addProperty("id", up.id);
        v.addProperty("title", r.p("title"));
        v.addProperty("cat", s.setting("uploadCat", 5));
        v.addProperty("uploader", up.userId);
        v.addProperty("circle", up.circleId);
        v.addProperty("cover", "http://p1.imgcdn.example/upload/" + up.id + ".png");
        v.addProperty("pubdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        JsonObject play = new JsonObject();
        play.addProperty("site", "upload");
        play.add("videos", new com.google.gson.JsonArray());
        JsonObject part = new JsonObject();
        part.addProperty("url", "https://api.service.example/upload/file/" + up.id + ".mp4");
        play.getAsJsonArray("videos").add(part);
        v.add("play", play);
        s.addVideo(v);

        JsonObject info = new JsonObject();
        info.addProperty("startUrl", "https://api.service.example/upload/start");
        info.addProperty("uploadUrl", "https://api.service.example/upload/segment");
        info.addProperty("endUrl", "https://api.service.example/upload/end");
        info.addProperty("fromid", up.id);
        info.addProperty("from", "baodian");
        info.addProperty("title", r.p("title"));
        info.addProperty("fquc", fquc);
        info.addProperty("userId", up.userId);
        info.addProperty("status", up.status);
        r.api(0, "", info);
    }

    static void handle(Store s, Req r, String step) throws IOException {
        switch (step) {
            case "start": start(s, r); break;
            case "segment": segment(s, r); break;
            case "end": end(s, r); break;
            default: r.notFound();
        }
    }

    private static void start(Store s, Req r) throws IOException {
        Store.Upload up = s.uploadsById.get(r.p("fromid"));
        int total = r.pInt("total", 0);
        if (up == null || !up.fquc.equals(r.p("fquc")) || total <= 0) {
            r.api(MainApi.BAD_PARAMS, "unknown upload", null);
            return;
        }
        if (up.token != null) {
            s.uploadsByToken.remove(up.token);
        }
        up.token = s.newId("t");
        up.total = total;
        up.fileSize = Long.parseLong(r.p("filesize").isEmpty() ? "0" : r.p("filesize"));
        up.fileMd5 = r.p("md5");
        up.segments.clear();
        up.status = 1;
        s.uploadsByToken.put(up.token, up);
        JsonObject data = new JsonObject();
        data.addProperty("token", up.token);
        r.api(0, "", data);
    }

    private static void errno(Req r, int errno) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        r.signed(o);
    }

    private static void segment(Store s, Req r) throws IOException {
        Store.Upload up = s.uploadsByToken.get(r.p("token"));
        Req.Part file = r.parts.get("file");
        int current = r.pInt("current", 0);
        if (up == null || file == null || current < 1 || current > up.total
                || !Req.md5Hex(file.data).equalsIgnoreCase(r.p("md5"))) {
            errno(r, 1);
            return;
        }
        // 1005: this segment has already arrived.
        errno(r, up.segments.put(current, file.data) == null ? 0 : 1005);
    }

    private static void end(Store s, Req r) throws IOException {
        Store.Upload up = s.uploadsByToken.get(r.p("token"));
        if (up == null) {
            errno(r, 1);
            return;
        }
        if (up.status != 1) {
            errno(r, 1005);
            return;
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        for (int i = 1; i <= up.total; i++) {
            byte[] seg = up.segments.get(i);
            if (seg == null) {
                errno(r, 1);
                return;
            }
            whole.write(seg);
        }
        byte[] file = whole.toByteArray();
        boolean ok = (up.fileSize == 0 || file.length == up.fileSize)
                && (up.fileMd5.isEmpty() || new java.math.BigInteger(Req.md5Hex(file), 16)
                        .equals(new java.math.BigInteger(up.fileMd5, 16)));
        up.status = ok ? 2 : 4;
        up.onlineAt = System.currentTimeMillis() + 1000L * s.setting("processSeconds", 2);
        System.out.println("upload " + up.id + " of " + file.length + " bytes: " + (ok ? "processing" : "failed"));
        errno(r, ok ? 0 : 1);
    }

    /** The uploaded thumbnail, served as the video's cover. */
    static byte[] thumb(Store s, String id) {
        Store.Upload up = s.uploadsById.get(id);
        return up == null ? null : up.thumb;
    }
}
