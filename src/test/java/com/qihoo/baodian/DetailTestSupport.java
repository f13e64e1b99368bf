package com.qihoo.baodian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.api.ApiTask;
import com.qihoo.baodian.model.HomeVideoBean;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Waits for server replies, seeds the signed-in state, reads lists and texts on screen. */
public final class DetailTestSupport {
    private DetailTestSupport() {
    }

    /**
     * Runs the main looper, 20 ms of its clock at a time (layout passes wait for the next frame),
     * until the condition holds (15 s at most); tasks run on their own threads.
     */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets running requests end (a fixed short time). */
    public static void settle() {
        final long end = System.currentTimeMillis() + 1500;
        waitUntil("a pause", () -> System.currentTimeMillis() > end);
    }

    /** Screens are used by touch, as on a phone (lists then select no row of their own). */
    public static void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Runs one of the app's own API tasks and waits for its result. */
    public static Object call(ApiTask task, Object... params) {
        final Object[] out = new Object[2];
        task.setListener((t, result) -> {
            out[0] = result;
            out[1] = Boolean.TRUE;
        });
        task.request(params);
        waitUntil("the reply of " + task.getClass().getSimpleName(), () -> out[1] != null);
        return out[0];
    }

    public static List<Object> items(ListView list) {
        List<Object> out = new ArrayList<Object>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(adapter.getItem(i));
        }
        return out;
    }

    public static <T> List<T> items(ListView list, Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (Object o : items(list)) {
            if (type.isInstance(o)) {
                out.add(type.cast(o));
            }
        }
        return out;
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The start: the main screen with the first feed page; gives its list. */
    public static ListView feed() {
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        final View[] list = new View[1];
        waitUntil("the feed", () -> {
            list[0] = main.findViewById(R.id.channelListView);
            return list[0] != null && !items((ListView) list[0], HomeVideoBean.class).isEmpty();
        });
        return (ListView) list[0];
    }

    /** Clicks the view of the given id in the row of the feed's first video; gives the next screen. */
    public static Intent tapFeedRow(ListView feed, int viewId) {
        HomeVideoBean first = items(feed, HomeVideoBean.class).get(0);
        int position = items(feed).indexOf(first);
        feed.getAdapter().getView(position, null, feed).findViewById(viewId).performClick();
        return shadowOf((Activity) feed.getContext()).getNextStartedActivity();
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
