/*
 * Part of the server stand-in (see Main): hands each request to the host it was sent to (the
 * Host header, so the DNS map's resend by IP lands in the same place).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Router {
    /** The DNS map's Base64 alphabet (the app's com.net.util.Base64Decoder). */
    private static final String DNS_ALPHABET = "lfHDSaj3NLVnoY4mBZuTCFrxEIqs+UQ27p8bPh/0WAvXOdwMJKgctz6e1y9iRGk5";
    private static final String STD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private final Store s;
    private final MainApi api;
    private final Account account;

    Router(Store store) {
        this.s = store;
        this.api = new MainApi(store);
        this.account = new Account(store);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            synchronized (s) {
                route(r);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the reply had started already
            }
        } finally {
            ex.close();
        }
    }

    private void route(Req r) throws IOException {
        String path = r.path;
        switch (r.host) {
            case "api.service.example":
                if (path.startsWith("/mandroid/")) {
                    api.handle(r, path.substring("/mandroid/".length()));
                } else if (path.startsWith("/upload/")) {
                    Uploads.handle(s, r, path.substring("/upload/".length()));
                } else if (path.matches("/download/baodian-\\d+\\.apk")) {
                    api.download(r, Long.parseLong(path.replaceAll("\\D", "")));
                } else {
                    r.notFound();
                }
                break;
            case "vod.service.example":
                if (path.startsWith("/playcode/")) {
                    api.playCode(r, path.substring("/playcode/".length()));
                } else {
                    r.notFound();
                }
                break;
            case "api.tvapp.example":
                if (path.startsWith("/mandroid/")) {
                    account.handle(r, path.substring("/mandroid/".length()));
                } else {
                    r.notFound();
                }
                break;
            case "md.openapi.example":
                if (path.equals("/list/get")) {
                    pushServers(r);
                } else {
                    r.notFound();
                }
                break;
            case "dnsmap.example":
                if (path.equals("/all")) {
                    dnsMap(r);
                } else {
                    r.notFound();
                }
                break;
            case "drm.example":
                // The DRM licence server always refuses.
                s.record("drm", r);
                JsonObject refusal = new JsonObject();
                JsonObject data = new JsonObject();
                data.addProperty("error", 1);
                refusal.add("data", data);
                r.signed(refusal);
                break;
            case "android.api.media.example":
                playerLibrary(r);
                break;
            case "xstm.v.player.example":
                Xstm.handle(s, r);
                break;
            case "s.videostats.example":
            case "res.stats.example":
            case "api.look.example":
                s.record(r.host + path, r);
                r.bytes(200, "image/gif", new byte[0]);
                break;
            case "my.video.example":
            case "my.videoportal.example":
                // The OAuth redirect address: the social stand-ins never load it, but it answers.
                s.record(r.host + path, r);
                r.text(200, "text/html; charset=utf-8", "<html><body>signed in</body></html>");
                break;
            default:
                if (r.host.contains("imgcdn")) {
                    image(r, path);
                } else {
                    r.notFound();
                }
        }
    }

    /** Covers and banners share one placeholder, avatars another; uploads show their own thumbnail. */
    private void image(Req r, String path) throws IOException {
        if (path.startsWith("/upload/") && path.endsWith(".png")) {
            byte[] thumb = Uploads.thumb(s, path.substring(8, path.length() - 4));
            if (thumb != null) {
                r.bytes(200, "image/png", thumb);
            } else {
                r.notFound();
            }
        } else if (path.startsWith("/head/") && path.endsWith(".png")) {
            byte[] avatar = s.avatars.get(path.substring(6, path.length() - 4));
            if (avatar != null) {
                r.bytes(200, "image/jpeg", avatar);
            } else {
                Served.image(s, r, "avatar.png");
            }
        } else if ((path.startsWith("/cover/") || path.startsWith("/banner/") || path.startsWith("/splash/"))
                && path.endsWith(".png")) {
            Served.image(s, r, "cover.png");
        } else {
            r.notFound();
        }
    }

    /** Text lines host:port of the push servers (app.json pushServers, on this server's address). */
    private void pushServers(Req r) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : s.arr("pushServers")) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(s.ip).append(':').append(e.getAsJsonObject().get("port").getAsInt());
        }
        r.text(200, "text/plain; charset=utf-8", sb.toString());
    }

    /** md5 hex + {"data":{"data":<the app's Base64 of [{name, ip}]>}}: every app.json dnsMap host at this server. */
    private void dnsMap(Req r) throws IOException {
        JsonArray hosts = new JsonArray();
        for (JsonElement e : s.arr("dnsMap")) {
            JsonObject h = new JsonObject();
            h.addProperty("name", e.getAsString());
            h.addProperty("ip", s.ip);
            hosts.add(h);
        }
        String std = Base64.getEncoder().withoutPadding()
                .encodeToString(Req.GSON.toJson(hosts).getBytes(StandardCharsets.UTF_8));
        StringBuilder enc = new StringBuilder();
        for (char c : std.toCharArray()) {
            enc.append(DNS_ALPHABET.charAt(STD_ALPHABET.indexOf(c)));
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("data", enc.toString());
        JsonObject o = new JsonObject();
        o.add("data", inner);
        r.signed(o);
    }

    /** /player/?method=player.download&so_type=.. gives data.data.url of the zip for that so_type. */
    private void playerLibrary(Req r) throws IOException {
        String soType = r.p("so_type");
        String abi = soType.equals("arm-v7-neon") ? "armeabi-v7a-neon" : soType.equals("arm-v7") ? "armeabi-v7a"
                : soType.equals("arm-v6") ? "armeabi" : "";
        if (r.path.equals("/player/") && r.p("method").equals("player.download") && !abi.isEmpty()) {
            JsonObject url = new JsonObject();
            url.addProperty("url", "http://android.api.media.example/player/lib/" + abi + ".zip");
            JsonObject data = new JsonObject();
            data.add("data", url);
            JsonObject o = new JsonObject();
            o.add("data", data);
            r.signed(o);
        } else if (r.path.startsWith("/player/lib/") && r.path.endsWith(".zip")) {
            Served.playerZip(r, r.path.substring(12, r.path.length() - 4));
        } else {
            r.notFound();
        }
    }
}
