package com.qihoo.baodian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.search.LoginManager;
import com.qihoo.login.PrefUtils;
import com.qihoo.m.model.UserInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the circle and upload tests share: waiting on the server, the signed-in state, screen texts. */
public final class CircleTests {
    private CircleTests() {
    }

    /** Idles the main looper until the condition holds (replies come over the network). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Stores what a phone sign-in of users.json's user u1 stores (the token under the login
     * preferences, then the profile as UserInfo reads it from user/info: fromsite "", the login
     * phone): the server knows that token.
     */
    public static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        PrefUtils.putPref(context, "key_xiankan_tocken",
                "{\"status\":5,\"setCookie\":\"fquc-lin\",\"crumb\":\"crumb-lin\"}");
        UserInfo profile = new UserInfo();
        profile.userId = "u1";
        profile.nickname = "Lin";
        profile.crumb = "crumb-lin";
        profile.loginPhone = "13800000001";
        profile.fromSite = "";
        LoginManager.getInstance().onUserInfo(profile);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void signOut() {
        LoginManager.getInstance().clearLogin(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A video file on the device's storage (random bytes; a file over 8 MB is left sparse), and
     * what the device's decoder reports for it: its size, duration and a frame.
     */
    public static File video(String dir, String name, long bytes, long durationMs) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            if (bytes <= 8L << 20) {
                byte[] data = new byte[(int) bytes];
                new Random(bytes).nextBytes(data);
                out.write(data);
            }
            out.setLength(bytes);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return decoded(file, durationMs);
    }

    /** What the device's decoder reports for the video file: its duration (320x240) and a frame. */
    public static File decoded(File file, long durationMs) {
        String path = file.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 1000 / 2, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return file;
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lays the list out on a phone-sized screen so its rows exist. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    /** The view of row i of the list (headers left out); the list must be laid out. */
    public static View row(ListView list, int i) {
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** Number of rows of the list's adapter, headers and footers left out. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
