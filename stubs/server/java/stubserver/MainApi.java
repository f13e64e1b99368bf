/*
 * Part of the server stand-in (see Main): the main API, https://api.service.example/mandroid/<path>.
 * Every reply is {"error","msg","data"} signed with the md5 hex of its text. Lists are paged by
 * start/count: the reply's start is the next offset, total the size of the whole list. An empty
 * page is error 1008 for the lists whose callers read 1008 as "nothing (more)" (feed, circle
 * posts, search); other lists answer it with an empty list (their screens show an empty view
 * for total 0). The user is the fquc parameter.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Store.num;
import static stubserver.Store.str;

final class MainApi {
    static final int EMPTY = 1008;
    static final int NOT_FOUND = 1002;
    static final int NOT_SIGNED_IN = 1003;
    static final int BAD_PARAMS = 1001;

    private final Store s;

    MainApi(Store store) {
        this.s = store;
    }

    void handle(Req r, String api) throws IOException {
        switch (api) {
            case "channel/home": channels(r); break;
            case "channel/minilist": miniList(r); break;
            case "circle/home": r.api(0, "", s.arr("circleTabs")); break;
            case "circle/nearlist": circles(r, allCircles()); break;
            case "circle/list": circles(r, searchCircles(r.p("title"))); break;
            case "circle/info": circleInfo(r); break;
            case "circle/hot": posts(r, hotPosts()); break;
            case "cmini/list": posts(r, circlePosts(r.p("id"))); break;
            case "cmini/create": Uploads.create(s, r); break;
            case "cmini/remove": removeVideos(r); break;
            case "center/circlelist": mine(r, joinedCircles(r)); break;
            case "center/num": centerNum(r); break;
            case "center/videolist": myVideos(r); break;
            case "crelation/add": relation(r, s.joins, "circles", true); break;
            case "crelation/del": relation(r, s.joins, "circles", false); break;
            case "urelation/add": relation(r, s.follows, null, true); break;
            case "urelation/del": relation(r, s.follows, null, false); break;
            case "urelation/follows": followList(r); break;
            case "video/detail": videoDetail(r); break;
            case "video/vote": videoVote(r); break;
            case "play/vod": playVod(r); break;
            case "comment/msglist": commentList(r); break;
            case "comment/replylist": replyList(r); break;
            case "comment/sendmsg": sendComment(r, false); break;
            case "comment/sendreply": sendComment(r, true); break;
            case "comment/vote": commentVote(r); break;
            case "common/log":
            case "common/report": report(r, api); break;
            case "common/feedback": feedback(r); break;
            case "common/upgrade": upgrade(r); break;
            case "search/recommend": searchRecommend(r); break;
            case "search/general": search(r); break;
            case "ugc/home": accountHome(r, "users"); break;
            case "wemedia/home": accountHome(r, "wemedia"); break;
            case "ugc/videolist": accountVideos(r, "uploader"); break;
            case "wemedia/videolist": accountVideos(r, "wemedia"); break;
            case "cloud/defaults": cloud(r); break;
            case "static/welcome.json": splash(r); break;
            default: r.notFound();
        }
    }

    // ---- shapes ----

    static String cover(JsonObject v) {
        String c = str(v, "cover");
        return c.isEmpty() ? "http://p1.imgcdn.example/cover/" + str(v, "id") + ".png" : c;
    }

    static String headImg(JsonObject a) {
        String h = str(a, "headImg");
        return h.isEmpty() ? "http://i1.imgcdn.example/head/" + str(a, "id") + ".png" : h;
    }

    /** BaseVideoInfo of a video, with its counts. */
    JsonObject video(JsonObject v) {
        String id = str(v, "id");
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(v, "title"));
        o.addProperty("cover", cover(v));
        o.addProperty("vid", str(v, "vid"));
        String uri = str(v, "uri");
        o.addProperty("uri", uri.isEmpty() ? "baodian://detail?id=" + id + "&cat=" + num(v, "cat") : uri);
        o.addProperty("pubdate", str(v, "pubdate"));
        o.addProperty("playNum", String.valueOf(num(v, "playNum") + s.plays.getOrDefault(id, 0)));
        o.addProperty("catid", str(v, "catid"));
        o.addProperty("sub_catid", str(v, "sub_catid"));
        o.addProperty("mediaId", str(v, "mediaId"));
        o.addProperty("commentCount", String.valueOf(commentCount(id)));
        o.addProperty("cat", num(v, "cat"));
        o.addProperty("flag", num(v, "flag"));
        o.addProperty("download", num(v, "download"));
        if (v.has("lable")) {
            o.add("lable", v.get("lable"));
        }
        o.addProperty("voteUp", String.valueOf(num(v, "voteUp") + s.voteCount("video:" + id + ":up")));
        o.addProperty("voteDown", String.valueOf(num(v, "voteDown") + s.voteCount("video:" + id + ":down")));
        return o;
    }

    int commentCount(String videoId) {
        List<JsonObject> list = s.videoComments.get(videoId);
        return list == null ? 0 : list.size();
    }

    JsonObject share(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("title", str(v, "title"));
        o.addProperty("description", str(v, "desc"));
        o.addProperty("imageurl", cover(v));
        o.addProperty("weburl", str(s.obj("settings"), "shareUrl") + str(v, "id"));
        return o;
    }

    JsonObject extData(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("a", str(v, "catid"));
        JsonArray ch = v.has("channels") ? v.getAsJsonArray("channels") : new JsonArray();
        o.addProperty("c", ch.size() > 0 ? ch.get(0).getAsString() : str(v, "circle"));
        o.addProperty("source", str(v, "source").isEmpty() ? "stub" : str(v, "source"));
        return o;
    }

    /** The account (ugc user or wemedia) that published the video, or null. */
    JsonObject owner(JsonObject v) {
        if (!str(v, "wemedia").isEmpty()) {
            return account("wemedia", str(v, "wemedia"));
        }
        return str(v, "uploader").isEmpty() ? null : account("users", str(v, "uploader"));
    }

    /** UploaderInfo of an account of the data files (or of a user known only by uploads). */
    JsonObject account(String kind, String id) {
        JsonObject a = s.byId(kind, id);
        if (a == null && kind.equals("users")) {
            a = Users.synthetic(s, id);
        }
        if (a == null) {
            return null;
        }
        String field = kind.equals("wemedia") ? "wemedia" : "uploader";
        long videos = 0;
        long plays = 0;
        for (JsonObject v : s.videoOrder) {
            if (str(v, field).equals(id) && online(v)) {
                videos++;
                plays += num(v, "playNum") + s.plays.getOrDefault(str(v, "id"), 0);
            }
        }
        int fans = 0;
        for (LinkedHashSet<String> f : s.follows.values()) {
            fans += f.contains(id) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", str(a, "name"));
        o.addProperty("desc", str(a, "desc"));
        o.addProperty("headImg", headImg(a));
        o.addProperty("videoCount", String.valueOf(videos));
        o.addProperty("playCount", String.valueOf(plays));
        o.addProperty("fansCount", String.valueOf(num(a, "fansCount") + fans));
        return o;
    }

    /** VideoGroupInfo of a circle, with its counts. */
    JsonObject circle(JsonObject c) {
        String id = str(c, "id");
        int members = 0;
        for (LinkedHashSet<String> j : s.joins.values()) {
            members += j.contains(id) ? 1 : 0;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", str(c, "title"));
        o.addProperty("desc", str(c, "desc"));
        o.addProperty("headImg", headImg(c));
        String banner = str(c, "banner");
        o.addProperty("banner", banner.isEmpty() ? "http://p1.imgcdn.example/banner/" + id + ".png" : banner);
        o.addProperty("videoNum", String.valueOf(circlePosts(id).size()));
        o.addProperty("memberNum", String.valueOf(num(c, "memberNum") + members));
        return o;
    }

    /** VideoGroupItemInfo: a video of a circle with its first comments, circle, uploader. */
    JsonObject post(JsonObject v) {
        JsonObject o = video(v);
        JsonArray cs = new JsonArray();
        List<JsonObject> list = s.videoComments.getOrDefault(str(v, "id"), Collections.emptyList());
        for (int i = 0; i < list.size() && i < 3; i++) {
            cs.add(comment(list.get(i), "", false));
        }
        o.add("comments", cs);
        JsonObject c = s.byId("circles", str(v, "circle"));
        if (c != null) {
            o.add("circle", circle(c));
        }
        o.add("extData", extData(v));
        o.add("share", share(v));
        JsonObject owner = owner(v);
        if (owner != null) {
            o.add("userinfo", owner);
        }
        return o;
    }

    JsonObject comment(JsonObject c, String voter, boolean withChain) {
        String msgid = str(c, "msgid");
        JsonObject o = new JsonObject();
        o.addProperty("msgid", msgid);
        o.addProperty("content", str(c, "content"));
        o.addProperty("uid", str(c, "uid"));
        o.addProperty("nickname", str(c, "nickname"));
        o.addProperty("imageUrl", "http://i1.imgcdn.example/head/" + str(c, "uid") + ".png");
        o.addProperty("time", "");
        o.addProperty("createline", num(c, "createline"));
        o.addProperty("nowTime", System.currentTimeMillis() / 1000);
        o.addProperty("voteUp", num(c, "voteUp") + s.voteCount("comment:" + msgid));
        o.addProperty("voteDown", num(c, "voteDown"));
        o.addProperty("isVoteCheck", !voter.isEmpty() && s.votes.getOrDefault("comment:" + msgid,
                Collections.emptySet()).contains(voter));
        List<JsonObject> rs = s.replies.get(msgid);
        if (withChain && rs != null && !rs.isEmpty()) {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject rc : rs) {
                items.add(comment(rc, voter, false));
            }
            o.add("chain", page(items, 0, 3));
        }
        return o;
    }

    /** {list, start (next offset), total} of items[start, start+count). */
    static JsonObject page(List<? extends JsonElement> items, int start, int count) {
        start = Math.min(Math.max(0, start), items.size());
        int end = Math.min(items.size(), start + Math.max(0, count));
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            list.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("start", end);
        o.addProperty("total", items.size());
        return o;
    }

    static void pageReply(Req r, JsonObject page) throws IOException {
        r.api(0, "", page);
    }

    /** For callers that read 1008: an empty page is that error. */
    static void pageOr1008(Req r, JsonObject page) throws IOException {
        if (page.getAsJsonArray("list").size() == 0) {
            r.api(EMPTY, "no more", null);
        } else {
            r.api(0, "", page);
        }
    }

    boolean online(JsonObject v) {
        Store.Upload up = s.uploadsById.get(str(v, "id"));
        return up == null || Uploads.status(up) == 3;
    }

    // ---- feed ----

    private void channels(Req r) throws IOException {
        s.feedCursor.keySet().removeIf(k -> k.startsWith(r.p("token") + "|"));
        r.api(0, "", s.arr("channels"));
    }

    private void miniList(Req r) throws IOException {
        String title = r.p("title");
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject v : s.videoOrder) {
            if (online(v) && v.has("channels") && v.getAsJsonArray("channels").contains(new com.google.gson.JsonPrimitive(title))) {
                JsonObject o = video(v);
                JsonObject owner = owner(v);
                if (owner != null && !str(v, "wemedia").isEmpty()) {
                    JsonObject w = new JsonObject();
                    w.addProperty("id", str(owner, "id"));
                    w.addProperty("name", str(owner, "name"));
                    w.addProperty("headImg", str(owner, "headImg"));
                    o.add("wemedia", w);
                }
                o.add("share", share(v));
                o.add("extData", extData(v));
                items.add(o);
            }
        }
        // Both act 1 (refresh, shown on top) and act 2 (more, shown below) hand out the next page
        // this device has not had yet; channel/home starts the device's feed again.
        String key = r.p("token") + "|" + title;
        int start = s.feedCursor.getOrDefault(key, 0);
        JsonObject page = page(items, start, s.setting("feedPage", 10));
        s.feedCursor.put(key, page.get("start").getAsInt());
        pageOr1008(r, page);
    }

    // ---- circles ----

    private List<JsonElement> allCircles() {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement c : s.arr("circles")) {
            out.add(circle(c.getAsJsonObject()));
        }
        return out;
    }

    private List<JsonElement> searchCircles(String title) {
        List<JsonElement> out = new ArrayList<>();
        String kw = title.toLowerCase(Locale.ROOT);
        for (JsonElement c : s.arr("circles")) {
            if (str(c.getAsJsonObject(), "title").toLowerCase(Locale.ROOT).contains(kw)) {
                out.add(circle(c.getAsJsonObject()));
            }
        }
        return out;
    }

    private List<JsonElement> joinedCircles(Req r) {
        List<JsonElement> out = new ArrayList<>();
        for (String id : s.joins.getOrDefault(r.p("fquc"), new LinkedHashSet<>())) {
            JsonObject c = s.byId("circles", id);
            if (c != null) {
                out.add(0, circle(c));
            }
        }
        return out;
    }

    private void circles(Req r, List<JsonElement> items) throws IOException {
        pageReply(r, page(items, r.pInt("start", 0), r.pInt("count", 20)));
    }

    private void circleInfo(Req r) throws IOException {
        JsonObject c = s.byId("circles", r.p("id"));
        if (c == null) {
            r.api(NOT_FOUND, "no such circle", null);
        } else {
            r.api(0, "", circle(c));
        }
    }

    /** Online videos of a circle, newest first. */
    List<JsonObject> circlePosts(String circleId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : s.videoOrder) {
            if (!circleId.isEmpty() && str(v, "circle").equals(circleId) && online(v)) {
                out.add(0, v);
            }
        }
        return out;
    }

    /** Every circle's videos, the most voted first. */
    private List<JsonObject> hotPosts() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : s.videoOrder) {
            if (!str(v, "circle").isEmpty() && online(v)) {
                out.add(v);
            }
        }
        out.sort((a, b) -> Long.compare(votesUp(b), votesUp(a)));
        return out;
    }

    private long votesUp(JsonObject v) {
        return num(v, "voteUp") + s.voteCount("video:" + str(v, "id") + ":up");
    }

    private void posts(Req r, List<JsonObject> videos) throws IOException {
        int start = r.pInt("start", 0);
        int count = r.pInt("count", 20);
        List<JsonElement> items = new ArrayList<>();
        for (int i = Math.max(0, start); i < videos.size() && i < start + count; i++) {
            items.add(post(videos.get(i)));
        }
        JsonObject page = page(items, 0, count);
        page.addProperty("start", Math.max(0, start) + items.size());
        page.addProperty("total", videos.size());
        pageOr1008(r, page);
    }

    private void relation(Req r, Map<String, LinkedHashSet<String>> table, String kind, boolean add)
            throws IOException {
        String fquc = r.p("fquc");
        String id = r.p("id");
        if (fquc.isEmpty()) {
            r.api(NOT_SIGNED_IN, "please sign in", null);
            return;
        }
        boolean known = kind != null ? s.byId(kind, id) != null
                : s.byId("wemedia", id) != null || s.byId("users", id) != null || Users.known(s, id);
        if (!known) {
            r.api(NOT_FOUND, "no such id", null);
            return;
        }
        LinkedHashSet<String> set = table.computeIfAbsent(fquc, k -> new LinkedHashSet<>());
        if (add) {
            set.add(id);
        } else {
            set.remove(id);
        }
        r.api(0, add ? "added" : "removed", null);
    }

    private void followList(Req r) throws IOException {
        List<JsonElement> items = new ArrayList<>();
        for (String id : s.follows.getOrDefault(r.p("fquc"), new LinkedHashSet<>())) {
            boolean wemedia = s.byId("wemedia", id) != null;
            JsonObject a = account(wemedia ? "wemedia" : "users", id);
            if (a != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("name", str(a, "name"));
                o.addProperty("headImg", str(a, "headImg"));
                o.addProperty("desc", str(a, "desc"));
                o.addProperty("uri", (wemedia ? "baodian://follow?id=" : "baodian://user?id=") + id);
                items.add(0, o);
            }
        }
        pageReply(r, page(items, r.pInt("start", 0), r.pInt("count", 20)));
    }

    private void centerNum(Req r) throws IOException {
        String fquc = r.p("fquc");
        if (fquc.isEmpty()) {
            r.api(NOT_SIGNED_IN, "please sign in", null);
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("followNum", s.follows.getOrDefault(fquc, new LinkedHashSet<>()).size());
        o.addProperty("circleNum", s.joins.getOrDefault(fquc, new LinkedHashSet<>()).size());
        o.addProperty("videoNum", Users.videosOf(s, fquc).size());
        r.api(0, "", o);
    }

    private void myVideos(Req r) throws IOException {
        String fquc = r.p("fquc");
        if (fquc.isEmpty()) {
            r.api(NOT_SIGNED_IN, "please sign in", null);
            return;
        }
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject v : Users.videosOf(s, fquc)) {
            JsonObject o = video(v);
            Store.Upload up = s.uploadsById.get(str(v, "id"));
            // 1 uploading, 2 processing, 3 online, 4 failed; videos of the data files are online.
            o.addProperty("status", up == null ? 3 : Uploads.status(up));
            items.add(o);
        }
        mine(r, items);
    }

    /** A page of the user's own list; an empty list's first page is an empty list (total 0). */
    private static void mine(Req r, List<JsonElement> items) throws IOException {
        int start = r.pInt("start", 0);
        JsonObject page = page(items, start, r.pInt("count", 20));
        if (page == null && start == 0 && items.isEmpty()) {
            page = new JsonObject();
            page.add("list", new JsonArray());
            page.addProperty("start", 0);
            page.addProperty("total", 0);
        }
        pageReply(r, page);
    }

    private void removeVideos(Req r) throws IOException {
        String fquc = r.p("fquc");
        if (fquc.isEmpty()) {
            r.api(NOT_SIGNED_IN, "please sign in", null);
            return;
        }
        List<JsonObject> mine = Users.videosOf(s, fquc);
        for (String id : r.p("ids").split(",")) {
            JsonObject v = s.videos.get(id.trim());
            if (v != null && mine.contains(v)) {
                s.videos.remove(id.trim());
                s.videoOrder.remove(v);
            }
        }
        r.api(0, "", null);
    }

    // ---- video ----

    private JsonObject findVideo(Req r) {
        return s.videos.get(r.p("id"));
    }

    private void videoDetail(Req r) throws IOException {
        JsonObject v = findVideo(r);
        if (v == null) {
            r.api(NOT_FOUND, "no such video", null);
            return;
        }
        JsonObject o = video(v);
        o.add("shareData", share(v));
        JsonArray blocks = new JsonArray();
        for (JsonObject other : related(v)) {
            blocks.add(video(other));
        }
        o.add("blocks", blocks);
        JsonObject owner = owner(v);
        if (owner != null) {
            o.add(str(v, "wemedia").isEmpty() ? "userinfo" : "wemedia", owner);
        }
        r.api(0, "", o);
    }

    /** Up to settings.related other online videos sharing a channel or the circle. */
    private List<JsonObject> related(JsonObject v) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray ch = v.has("channels") ? v.getAsJsonArray("channels") : new JsonArray();
        for (JsonObject o : s.videoOrder) {
            if (o == v || !online(o) || out.size() >= s.setting("related", 6)) {
                continue;
            }
            boolean sameCircle = !str(v, "circle").isEmpty() && str(v, "circle").equals(str(o, "circle"));
            boolean sameChannel = false;
            if (o.has("channels")) {
                for (JsonElement c : o.getAsJsonArray("channels")) {
                    sameChannel |= ch.contains(c);
                }
            }
            if (sameCircle || sameChannel) {
                out.add(o);
            }
        }
        return out;
    }

    private static String voter(Req r) {
        return r.p("fquc").isEmpty() ? "device:" + r.p("token") : r.p("fquc");
    }

    private void videoVote(Req r) throws IOException {
        String op = r.p("op");
        if (findVideo(r) == null || !(op.equals("up") || op.equals("down"))) {
            r.api(NOT_FOUND, "no such video", null);
            return;
        }
        s.vote("video:" + r.p("id") + ":" + op, voter(r));
        r.api(0, "", null);
    }

    private void playVod(Req r) throws IOException {
        JsonObject v = findVideo(r);
        if (v == null || !v.has("play")) {
            r.api(NOT_FOUND, "no such video", null);
            return;
        }
        String id = str(v, "id");
        s.plays.merge(id, 1, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("playCode", "https://vod.service.example/playcode/" + id + "?mediaid=" + r.p("mediaid"));
        JsonArray stats = new JsonArray();
        stats.add("http://s.videostats.example/play.gif?id=" + id + "&cat=" + r.p("cat"));
        o.add("statUrls", stats);
        r.api(0, "", o);
    }

    /**
     * The play code address: the play data of the video, unsigned {"error":0,"result":{...}}, as
     * PlayVodTask parses it. Its host is not in the DNS map: the app's GET sends a reply failing
     * the checksum again by the mapped IP, and takes it as it is from a host the map does not list.
     */
    void playCode(Req r, String id) throws IOException {
        JsonObject v = s.videos.get(id);
        JsonObject o = new JsonObject();
        if (v == null || !v.has("play")) {
            o.addProperty("error", NOT_FOUND);
        } else {
            JsonObject play = v.getAsJsonObject("play").deepCopy();
            play.addProperty("vid", str(v, "vid"));
            play.addProperty("title", str(v, "title"));
            play.addProperty("pic", cover(v));
            o.addProperty("error", 0);
            o.add("result", play);
        }
        r.text(200, "application/json; charset=utf-8", Req.GSON.toJson(o));
    }

    // ---- comments ----

    private void commentList(Req r) throws IOException {
        String voter = voter(r);
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject c : s.videoComments.getOrDefault(r.p("id"), Collections.emptyList())) {
            items.add(comment(c, voter, true));
        }
        pageReply(r, page(items, r.pInt("start", 0), r.pInt("count", 10)));
    }

    private void replyList(Req r) throws IOException {
        String voter = voter(r);
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject c : s.replies.getOrDefault(r.p("msgid"), Collections.emptyList())) {
            items.add(comment(c, voter, false));
        }
        pageReply(r, page(items, r.pInt("start", 0), r.pInt("count", 15)));
    }

    private void sendComment(Req r, boolean reply) throws IOException {
        String fquc = r.p("fquc");
        String content = r.p("content").trim();
        if (fquc.isEmpty()) {
            r.api(NOT_SIGNED_IN, "please sign in", null);
            return;
        }
        if (findVideo(r) == null || content.isEmpty() || (reply && !s.comments.containsKey(r.p("msgid")))) {
            r.api(BAD_PARAMS, "cannot comment", null);
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("msgid", s.newId("m"));
        c.addProperty("video", r.p("id"));
        c.addProperty("cat", r.p("cat"));
        c.addProperty("uid", Users.idOf(s, fquc));
        c.addProperty("nickname", Users.nameOf(s, fquc));
        c.addProperty("content", content);
        c.addProperty("createline", System.currentTimeMillis() / 1000);
        if (reply) {
            c.addProperty("parent", r.p("msgid"));
            c.addProperty("touid", r.p("touid"));
        }
        s.addComment(c);
        JsonObject o = new JsonObject();
        o.addProperty("msgid", str(c, "msgid"));
        r.api(0, "", o);
    }

    private void commentVote(Req r) throws IOException {
        if (!s.comments.containsKey(r.p("msgid")) || !r.p("op").equals("up")) {
            r.api(NOT_FOUND, "no such comment", null);
            return;
        }
        s.vote("comment:" + r.p("msgid"), voter(r));
        r.api(0, "", null);
    }

    // ---- common ----

    private void report(Req r, String api) throws IOException {
        if (r.p("id").isEmpty() || r.p("content").isEmpty()) {
            r.api(BAD_PARAMS, "missing id or reason", null);
            return;
        }
        s.record(api, r);
        r.api(0, "", new JsonObject());
    }

    private void feedback(Req r) throws IOException {
        s.record("common/feedback", r);
        JsonObject o = new JsonObject();
        // The form fields arrive DES-encrypted with a key the app hides; an empty content is refused.
        o.addProperty("res", !r.p("content").isEmpty());
        r.api(0, "", o);
    }

    private void upgrade(Req r) throws IOException {
        JsonObject pick = null;
        for (JsonElement e : s.arr("upgrade")) {
            JsonObject u = e.getAsJsonObject();
            if (str(u, "ch").isEmpty() || str(u, "ch").equals(r.p("ch"))) {
                if (pick == null || num(u, "verCode") > num(pick, "verCode")) {
                    pick = u;
                }
            }
        }
        if (pick == null) {
            r.api(0, "", new JsonObject());
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("verCode", num(pick, "verCode"));
        o.addProperty("ver", str(pick, "ver"));
        o.addProperty("log", str(pick, "log"));
        o.addProperty("force", num(pick, "force"));
        o.addProperty("size", num(pick, "size"));
        o.addProperty("ch", r.p("ch"));
        o.addProperty("url", "https://api.service.example/download/baodian-" + num(pick, "verCode") + ".apk");
        // The app sends ver=1 on every call, so an entry newer than the "sinceVerCode" the data
        // names is offered to every client of its channel.
        o.addProperty("isUpdate", num(pick, "verCode") > num(pick, "sinceVerCode") ? 1 : 0);
        r.api(0, "", o);
    }

    /**
     * The upgrade file: verCode's declared size of bytes (inside a package archive when the entry
     * names the package), honouring Range.
     */
    void download(Req r, long verCode) throws IOException {
        JsonObject pick = null;
        for (JsonElement e : s.arr("upgrade")) {
            if (num(e.getAsJsonObject(), "verCode") == verCode) {
                pick = e.getAsJsonObject();
            }
        }
        if (pick == null) {
            r.notFound();
            return;
        }
        byte[] file = new byte[(int) num(pick, "size")];
        byte[] seed = ("baodian upgrade " + verCode + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < file.length; i++) {
            file[i] = seed[i % seed.length];
        }
        // With a package name the file is a package archive of that app, holding those bytes.
        if (!str(pick, "package").isEmpty()) {
            file = PackageArchive.build(str(pick, "package"), verCode, str(pick, "ver"), file);
        }
        Served.ranged(r, "application/vnd.android.package-archive", file);
    }

    /** The splash ads, each dated dayOffset days from today unless it names its date. */
    private void splash(Req r) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.arr("splash")) {
            JsonObject ad = e.getAsJsonObject().deepCopy();
            if (str(ad, "date").isEmpty()) {
                ad.addProperty("date", java.time.LocalDate.now().plusDays(num(ad, "dayOffset")).toString());
            }
            ad.remove("dayOffset");
            out.add(ad);
        }
        r.api(0, "", out);
    }

    // ---- search ----

    private void searchRecommend(Req r) throws IOException {
        JsonObject o = new JsonObject();
        o.add("dword", s.obj("dword"));
        o.add("searchkwrecommend", s.arr("hotWords"));
        r.api(0, "", o);
    }

    private void search(Req r) throws IOException {
        String kw = r.p("kw").trim().toLowerCase(Locale.ROOT);
        List<JsonElement> items = new ArrayList<>();
        if (!kw.isEmpty()) {
            for (JsonObject v : s.videoOrder) {
                if (online(v) && (str(v, "title").toLowerCase(Locale.ROOT).contains(kw)
                        || str(v, "desc").toLowerCase(Locale.ROOT).contains(kw))) {
                    items.add(video(v));
                }
            }
        }
        JsonObject page = page(items, r.pInt("start", 0), s.setting("searchPage", 20));
        page.addProperty("kw", r.p("kw"));
        pageOr1008(r, page);
    }

    // ---- people ----

    private void accountHome(Req r, String kind) throws IOException {
        JsonObject a = account(kind, r.p("id"));
        if (a == null) {
            r.api(NOT_FOUND, "no such user", null);
            return;
        }
        if (kind.equals("users")) {
            a.remove("fansCount");
        }
        r.api(0, "", a);
    }

    private void accountVideos(Req r, String field) throws IOException {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject v : s.videoOrder) {
            if (str(v, field).equals(r.p("id")) && online(v)) {
                items.add(0, video(v));
            }
        }
        pageReply(r, page(items, r.pInt("start", 0), r.pInt("count", 20)));
    }

    private void cloud(Req r) throws IOException {
        JsonElement conf = s.obj("cloud").get(r.p("dkey"));
        if (conf == null) {
            r.api(NOT_FOUND, "no such key", null);
        } else {
            r.api(0, "", conf);
        }
    }
}
