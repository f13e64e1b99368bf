package com.qihoo.baodian.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Inline play in the home feed: the player goes into the row, full screen into the activity's
 * layout, and back leaves full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedPlayerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private TwoPlayerControlViewWidget player;

    /** Polls while the main looper runs; the host reports the player's surface as there. */
    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (player != null) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player.getSurfaceView()).getFakeSurfaceHolder();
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

    private static TwoPlayerControlViewWidget find(View view) {
        if (view instanceof TwoPlayerControlViewWidget) {
            return (TwoPlayerControlViewWidget) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TwoPlayerControlViewWidget found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A second row tapped while the first row's play address is still asked plays its own video. */
    @Test
    public void aRowTappedWhileAnotherLoadsPlaysItsOwnVideo() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the feed", () -> activity.findViewById(R.id.layout_channel_play_image) != null);
        View first = (View) activity.findViewById(R.id.layout_channel_play_image).getParent().getParent();
        ViewGroup feed = (ViewGroup) first.getParent();
        View second = feed.getChildAt(feed.indexOfChild(first) + 1);
        first.findViewById(R.id.layout_channel_play_image).performClick();
        second.findViewById(R.id.layout_channel_play_image).performClick();
        player = find(second);
        final TextView total = (TextView) player.findViewById(R.id.small_player_total_time);
        waitFor("prepared", () -> total.getText().length() > 0);
        assertEquals(((TextView) second.findViewById(R.id.layout_channel_duration_text)).getText().toString(),
                total.getText().toString());
    }

    @Test
    public void fullScreenFromTheFeedAndBackLeavesIt() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the feed", () -> activity.findViewById(R.id.layout_channel_play_image) != null);
        View row = activity.findViewById(R.id.layout_channel_video_layout);
        activity.findViewById(R.id.layout_channel_play_image).performClick();
        player = find(row);
        assertNotNull(player);
        final TextView total = (TextView) player.findViewById(R.id.small_player_total_time);
        waitFor("prepared", () -> total.getText().length() > 0);

        player.findViewById(R.id.small_full_screen_button).performClick();
        assertTrue(player.isFullscreen());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(layout, player.getParent());
        assertEquals(View.VISIBLE, player.findViewById(R.id.small_player_video_title).getVisibility());

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(player.isFullscreen());
        assertFalse(activity.isFinishing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        assertSame(row, player.getParent());

        // Turning the device to landscape goes full screen again.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        SensorEvent landscape = SensorEventBuilder.newBuilder(accelerometer, new float[] {-9.8f, 0f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(landscape);
        assertTrue(player.isFullscreen());
        assertSame(layout, player.getParent());
    }
}
