/*
 * Part of the server stand-in (see Main): the account host, http://api.tvapp.example/mandroid/<path>.
 * A plain stand-in: accounts of users.json "accounts" and those registered here, captchas,
 * sessions (setCookie) and profile edits. Replies are a 32-character signature and
 * {"error","msg","data"}; the app checks the signature with a digest it hides, so it rejects them
 * all, as expected. Phone numbers and passwords arrive DES-encrypted with a hidden key (empty in
 * practice) and are compared as they come.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import static stubserver.Store.str;

final class Account {
    private final Store s;

    Account(Store store) {
        this.s = store;
        for (JsonElement e : store.arr("accounts")) {
            JsonObject a = e.getAsJsonObject();
            store.accounts.put(str(a, "uid"), a);
        }
    }

    void handle(Req r, String api) throws IOException {
        switch (api) {
            case "user/getcaptcha": getCaptcha(r); break;
            case "user/captcha": checkCaptcha(r); break;
            case "user/register": register(r); break;
            case "user/login": login(r); break;
            case "user/logincallback": socialLogin(r); break;
            case "user/retrievepasswd": retrieve(r); break;
            case "user/resetpasswd": reset(r); break;
            case "user/savenickname": edit(r, "nickname", r.p("nickname")); break;
            case "user/saveinfo": edit(r, "spec_sign", r.p("specsign")); break;
            case "user/savethumb": saveThumb(r); break;
            case "user/info": info(r); break;
            case "user/logout": logout(r); break;
            default: r.notFound();
        }
    }

    private void fail(Req r, int error, String msg) throws IOException {
        r.api(error, msg, new JsonObject());
    }

    private JsonObject byPhone(String phone) {
        for (JsonObject a : s.accounts.values()) {
            if (!phone.isEmpty() && str(a, "loginPhone").equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** A new session of the account: {setCookie, expire_time, crumb}. */
    private void session(Req r, JsonObject a) throws IOException {
        String cookie = s.newId("c");
        String crumb = s.newId("k");
        a.addProperty("crumb", crumb);
        s.sessions.put(cookie, a);
        JsonObject data = new JsonObject();
        data.addProperty("setCookie", cookie);
        data.addProperty("expire_time", String.valueOf(System.currentTimeMillis() / 1000 + 30L * 24 * 3600));
        data.addProperty("crumb", crumb);
        r.api(0, "", data);
    }

    private void getCaptcha(Req r) throws IOException {
        String phone = r.p("loginphone");
        boolean exists = byPhone(phone) != null;
        if (phone.isEmpty() || (r.p("act").equals("register") == exists)) {
            fail(r, 1001, exists ? "phone already registered" : "unknown phone");
            return;
        }
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        s.captchas.put(phone, code);
        System.out.println("captcha for " + phone + ": " + code);
        r.api(0, "", new JsonObject());
    }

    private boolean captchaOk(Req r) {
        String code = s.captchas.get(r.p("loginphone"));
        return code != null && code.equals(r.p("captcha"));
    }

    private void checkCaptcha(Req r) throws IOException {
        if (captchaOk(r)) {
            r.api(0, "", new JsonObject());
        } else {
            fail(r, 1004, "wrong captcha");
        }
    }

    private void register(Req r) throws IOException {
        String phone = r.p("loginphone");
        if (!captchaOk(r) || byPhone(phone) != null || r.p("password").isEmpty()) {
            fail(r, 1004, "wrong captcha");
            return;
        }
        s.captchas.remove(phone);
        JsonObject a = new JsonObject();
        a.addProperty("uid", s.newId("a"));
        a.addProperty("loginPhone", phone);
        a.addProperty("password", r.p("password"));
        a.addProperty("nickname", "user " + (s.accounts.size() + 1));
        a.addProperty("createline", String.valueOf(System.currentTimeMillis() / 1000));
        s.accounts.put(str(a, "uid"), a);
        session(r, a);
    }

    private void login(Req r) throws IOException {
        JsonObject a = byPhone(r.p("loginphone"));
        if (a == null || !str(a, "password").equals(r.p("password"))) {
            fail(r, 1005, "wrong phone or password");
            return;
        }
        session(r, a);
    }

    private void socialLogin(Req r) throws IOException {
        String site = r.p("site");
        String openid = r.p("openid");
        if (site.isEmpty() || openid.isEmpty()) {
            fail(r, 1001, "missing site or openid");
            return;
        }
        String uid = site + "-" + openid;
        JsonObject a = s.accounts.get(uid);
        if (a == null) {
            a = new JsonObject();
            a.addProperty("uid", uid);
            a.addProperty("nickname", site + " user");
            a.addProperty("fromsite", site);
            a.addProperty("createline", String.valueOf(System.currentTimeMillis() / 1000));
            s.accounts.put(uid, a);
        }
        session(r, a);
    }

    private void retrieve(Req r) throws IOException {
        JsonObject a = byPhone(r.p("loginphone"));
        if (a == null || !captchaOk(r) || r.p("password").isEmpty()) {
            fail(r, 1004, "wrong captcha");
            return;
        }
        s.captchas.remove(r.p("loginphone"));
        a.addProperty("password", r.p("password"));
        r.api(0, "", new JsonObject());
    }

    private JsonObject signedIn(Req r) throws IOException {
        JsonObject a = s.sessions.get(r.p("fquc"));
        if (a == null) {
            fail(r, 1003, "please sign in");
        }
        return a;
    }

    private void reset(Req r) throws IOException {
        JsonObject a = signedIn(r);
        if (a == null) {
            return;
        }
        if (!str(a, "password").equals(r.p("password")) || r.p("newpassword").isEmpty()) {
            fail(r, 1005, "wrong password");
            return;
        }
        a.addProperty("password", r.p("newpassword"));
        r.api(0, "", new JsonObject());
    }

    private void edit(Req r, String field, String value) throws IOException {
        JsonObject a = signedIn(r);
        if (a == null) {
            return;
        }
        if (!str(a, "crumb").equals(r.p("crumb")) || value.trim().isEmpty()) {
            fail(r, 1001, "bad crumb or empty value");
            return;
        }
        a.addProperty(field, value.trim());
        r.api(0, "", new JsonObject());
    }

    private void saveThumb(Req r) throws IOException {
        JsonObject a = signedIn(r);
        if (a == null) {
            return;
        }
        Req.Part thumb = r.parts.get("thumb");
        if (thumb == null || thumb.data.length == 0 || !str(a, "crumb").equals(r.p("crumb"))) {
            fail(r, 1001, "missing thumb or bad crumb");
            return;
        }
        s.avatars.put(str(a, "uid"), thumb.data);
        r.api(0, "", new JsonObject());
    }

    private void info(Req r) throws IOException {
        JsonObject a = signedIn(r);
        if (a == null) {
            return;
        }
        JsonObject d = new JsonObject();
        d.addProperty("uid", str(a, "uid"));
        d.addProperty("nickname", str(a, "nickname"));
        d.addProperty("spec_sign", str(a, "spec_sign"));
        d.addProperty("gender", str(a, "gender"));
        d.addProperty("birthday", str(a, "birthday"));
        d.addProperty("animal", str(a, "animal"));
        d.addProperty("astro", str(a, "astro"));
        d.addProperty("login_phone", str(a, "loginPhone"));
        d.addProperty("imageUrl", "http://i1.imgcdn.example/head/" + str(a, "uid") + ".png");
        d.addProperty("crumb", str(a, "crumb"));
        d.addProperty("createline", str(a, "createline"));
        d.addProperty("fromsite", str(a, "fromsite"));
        r.api(0, "", d);
    }

    private void logout(Req r) throws IOException {
        if (signedIn(r) != null) {
            s.sessions.remove(r.p("fquc"));
            r.api(0, "", new JsonObject());
        }
    }
}
