package com.qihoo.baodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.player.TwoPlayerControlViewWidget;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.widget.ConfirmDialog;
import com.qihoo.core.NetworkMonitor;
import com.qihoo.qplayer.util.LibUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The full-screen player: the player library stand-in is fetched once from the server stand-in,
 * unzipped and loaded, then plays what the intent names.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void startedApp() {
        // The start makes the login state on the main thread (the mine tab asks it); the tasks
        // of a page link opened cold would make it on a background thread, where its handler
        // can't be made.
        LoginManager.getInstance();
    }

    /** Players on screen, whose surface the host reports. */
    private final List<PlayActivity> shown = new ArrayList<>();

    /**
     * Polls while the main looper runs, its clock moving with the real one. The host reports the
     * players' surfaces as there, as a device does each time a surface view shows again (the
     * player hides and shows it when it takes a new source); Robolectric's surface view never
     * does. The player opens its source only from idle, so a repeat changes nothing.
     */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            for (PlayActivity activity : shown) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(widget(activity).getSurfaceView()).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private PlayActivity play(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), PlayActivity.class);
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        shown.add(activity);
        return activity;
    }

    private PlayActivity playUrl(String url) {
        return play(new Intent(Intent.ACTION_VIEW, Uri.parse("baodian://play?playurl=" + Uri.encode(url))));
    }

    private PlayActivity playVideo(String id, String mediaId) {
        BaseVideoInfo info = new BaseVideoInfo();
        info.id = id;
        info.cat = 1;
        info.mediaId = mediaId;
        return play(new Intent().putExtra("data", info));
    }

    private static TwoPlayerControlViewWidget widget(PlayActivity activity) {
        return (TwoPlayerControlViewWidget) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    private static String text(PlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int position(PlayActivity activity) {
        return ((SeekBar) activity.findViewById(R.id.small_player_seekbar)).getProgress();
    }

    @Test
    public void playsAPlayUrlWithTheDownloadedLibrary() throws Exception {
        final PlayActivity activity = playUrl("https://api.service.example/media/v101.mp4");
        waitFor("prepared", () -> !text(activity, R.id.small_player_total_time).isEmpty());

        File lib = new File(LibUtils.getVideoLibDir(activity, "bd1.0.0"), "libmediaplayer-armeabi-v7a.so");
        assertTrue(lib.isFile());
        assertTrue(LibUtils.isLoaded());
        // A plain address names no duration: the stand-in's source lasts 60 s.
        assertEquals("01:00", text(activity, R.id.small_player_total_time));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPage).getVisibility());
        waitFor("a moving position", () -> position(activity) > 500);

        // Full screen from the start: the window, and the big layout with the title.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, activity.findViewById(R.id.small_full_screen_button).getVisibility());

        // Pause: the position stands still.
        CheckBox playButton = (CheckBox) activity.findViewById(R.id.player_play_button);
        assertTrue(playButton.isChecked());
        playButton.performClick();
        assertFalse(playButton.isChecked());
        int paused = position(activity);
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(paused, position(activity), 1000);

        // Seek with the seek bar to 0:40, then play on from there.
        playButton.performClick();
        seekWithTheBar(activity, 40000);
        waitFor("the seek", () -> position(activity) > 40000);
        assertTrue(text(activity, R.id.small_player_current_time).startsWith("00:4"));

        // A second play finds the library in place: no second download.
        long fetched = lib.lastModified();
        final PlayActivity again = playUrl("https://api.service.example/media/v102.mp4");
        waitFor("prepared again", () -> !text(again, R.id.small_player_total_time).isEmpty());
        assertEquals(fetched, lib.lastModified());

        // Back leaves the player.
        activity.findViewById(R.id.player_back_image).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Drags the seek bar to a position, as the user does. */
    private static void seekWithTheBar(PlayActivity activity, int position) {
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.small_player_seekbar);
        SeekBar.OnSeekBarChangeListener overlay = (SeekBar.OnSeekBarChangeListener) activity.findViewById(R.id.small_player_top_control).getParent();
        overlay.onStartTrackingTouch(seekBar);
        seekBar.setProgress(position);
        overlay.onProgressChanged(seekBar, position, true);
        overlay.onStopTrackingTouch(seekBar);
    }

    @Test
    public void theEndShowsCompleteAndReplayStartsOver() throws Exception {
        final PlayActivity activity = playUrl("https://api.service.example/media/v105.mp4");
        waitFor("a moving position", () -> position(activity) > 200);
        seekWithTheBar(activity, 59000);
        waitFor("the end", () -> activity.findViewById(R.id.complete_view).getVisibility() == View.VISIBLE);
        assertFalse(((CheckBox) activity.findViewById(R.id.player_play_button)).isChecked());
        assertEquals(60000, position(activity));

        activity.findViewById(R.id.btn_replay).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.complete_view).getVisibility());
        waitFor("playing from the start", () -> position(activity) > 0 && position(activity) < 10000);
    }

    @Test
    public void playsAVideoOfTheFeedWithItsDuration() throws Exception {
        final PlayActivity activity = playVideo("v101", "mv101");
        waitFor("prepared", () -> !text(activity, R.id.small_player_total_time).isEmpty());
        assertEquals("01:23", text(activity, R.id.small_player_total_time));
        assertEquals(View.GONE, activity.findViewById(R.id.errorPage).getVisibility());
    }

    @Test
    public void aDrmVideoShowsTheRefusedLicenceAsTheError() throws Exception {
        final PlayActivity activity = playVideo("v901", "mv901");
        waitFor("the error", () -> activity.findViewById(R.id.errorPage).getVisibility() == View.VISIBLE);
        assertTrue(LibUtils.isLoaded());
        assertEquals("", text(activity, R.id.small_player_total_time));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingPage).getVisibility());
    }

    @Test
    public void resolvesAnXstmAddressThroughTheLuaScripts() throws Exception {
        final PlayActivity activity = playUrl("http://xstm.v.player.example/play/v102");
        waitFor("prepared", () -> !text(activity, R.id.small_player_total_time).isEmpty());
        // The site script read the video's page: v102 lasts 612 s.
        assertEquals("10:12", text(activity, R.id.small_player_total_time));
        assertTrue(new File(activity.getFilesDir(), "script/stub.lua").isFile());
    }

    @Test
    public void anXstmAddressTheHostCannotResolveEndsInThePlayersError() throws Exception {
        final PlayActivity activity = playUrl("http://xstm.v.player.example/play/none");
        waitFor("the error", () -> activity.findViewById(R.id.errorPage).getVisibility() == View.VISIBLE);
        assertEquals("", text(activity, R.id.small_player_total_time));
    }

    @Test
    public void aMobileNetworkPausesBehindTheConfirmDialog() throws Exception {
        // The monitor is made once per process, on the application of its time: each test has
        // its own application, so this one gets its own monitor.
        Field monitor = NetworkMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
        final PlayActivity activity = playUrl("https://api.service.example/media/v104.mp4");
        waitFor("a moving position", () -> position(activity) > 500);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.network_3g_title),
                ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        int paused = position(activity);
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(paused, position(activity), 1000);

        dialog.findViewById(R.id.ok_btn).performClick();
        assertFalse(dialog.isShowing());
        waitFor("playing on", () -> position(activity) > paused + 500);
    }

    @Test
    public void swipesOnTheLeftSetTheVolumeAndOnTheRightTheBrightness() throws Exception {
        final PlayActivity activity = playUrl("https://api.service.example/media/v103.mp4");
        waitFor("prepared", () -> !text(activity, R.id.small_player_total_time).isEmpty());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        View overlay = (View) activity.findViewById(R.id.small_player_top_control).getParent();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        float brightness = activity.getWindow().getAttributes().screenBrightness;

        swipeUp(overlay, width / 10f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0f);

        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        swipeUp(overlay, width * 0.9f);
        assertNotEquals(brightness, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static void swipeUp(View view, float x) {
        long down = SystemClock.uptimeMillis();
        float[] ys = {300, 250, 150, 50};
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
