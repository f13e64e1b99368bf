package com.qihoo.baodian.account;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import android.widget.TabHost;

import com.google.gson.Gson;
import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.login.PrefUtils;
import com.qihoo.m.model.AuthResult;
import com.qihoo.m.model.UserInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the account and share tests share: waiting on the main looper for background replies, the
 * server stand-in's request log (target/stub-server.log, one line per reply), direct calls to the
 * account host, and the signed-in state a sign-in stores.
 */
public final class AccountTestSupport {
    public static final String HOST = "http://api.tvapp.example/mandroid/";

    private AccountTestSupport() {
    }

    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Where the server log ends now; later requests are looked for after it. */
    public static long logMark() {
        return new File("target/stub-server.log").length();
    }

    /** Waits until the server has answered a request whose line contains needle, and returns it. */
    public static String logged(long mark, String needle) {
        final String[] line = new String[1];
        waitFor("the server to log " + needle, () -> (line[0] = find(mark, needle)) != null);
        return line[0];
    }

    /** After a moment for any request under way, no request to the account host since mark. */
    public static void nothingSent(long mark) {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        String line = find(mark, "api.tvapp.example");
        if (line != null) {
            fail("sent: " + line);
        }
    }

    private static String find(long mark, String needle) {
        try (RandomAccessFile log = new RandomAccessFile("target/stub-server.log", "r")) {
            log.seek(mark);
            byte[] tail = new byte[(int) (log.length() - mark)];
            log.readFully(tail);
            for (String line : new String(tail, StandardCharsets.UTF_8).split("\n")) {
                if (line.contains(needle)) {
                    return line;
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A GET on the account host made directly, its reply without the 32-character signature. */
    public static JSONObject account(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HOST + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return new JSONObject(body.toString("UTF-8").substring(32));
        } finally {
            c.disconnect();
        }
    }

    public static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        } finally {
            c.disconnect();
        }
    }

    /**
     * Stores what a phone sign-in of the data file's account would have stored had its reply not
     * been rejected: the session token (handler type 5) in the login preferences, and the profile
     * handed to LoginManager as a profile reply hands it.
     */
    public static UserInfo signIn(Context context) throws Exception {
        JSONObject session = account("user/login?loginphone=13800000001&password=secret").getJSONObject("data");
        AuthResult token = new AuthResult();
        token.status = 5;
        token.setCookie = session.getString("setCookie");
        token.crumb = session.getString("crumb");
        token.expireTime = session.getString("expire_time");
        PrefUtils.putPref(context, "key_xiankan_tocken", new Gson().toJson(token));
        UserInfo user = new UserInfo(account("user/info?fquc=" + token.setCookie));
        LoginManager.getInstance().onUserInfo(user);
        return user;
    }

    /** The start's main screen on its "mine" tab. */
    public static MainActivity mineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Makes the package manager know an app with a launcher activity, as if it were installed. */
    public static void install(Context context, String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(app);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Launcher";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    public static JSONObject profile(String fquc) throws Exception {
        return account("user/info?fquc=" + fquc).getJSONObject("data");
    }
}
