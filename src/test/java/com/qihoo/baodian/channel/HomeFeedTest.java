package com.qihoo.baodian.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.baodian.FollowDetailActivity;
import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.SearchActivity;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.adapter.ChannelViewHolder;
import com.qihoo.baodian.adapter.HomeVideoAdapter;
import com.qihoo.baodian.adapter.PagerFragmentAdapter;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.HomeVideoBean;
import com.qihoo.baodian.player.VideoDetailPlayActivity;
import com.qihoo.baodian.widget.PullAndLoadListView;
import com.qihoo.baodian.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * The home tab against the server stand-in: the channel strip from channel/home, each channel's
 * feed from channel/minilist (first page, pull-to-refresh on top, load more below), the error
 * widget and its retry, and the rows' links.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static JSONObject data(String file) throws Exception {
        File f = new File(System.getProperty("stub.data", "stubs/server/data"), file);
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** The stand-in's videos: the "videos" arrays of all its data files, which it joins. */
    private static JSONArray videos() throws Exception {
        JSONArray all = new JSONArray();
        File[] files = new File(System.getProperty("stub.data", "stubs/server/data")).listFiles();
        for (File f : files) {
            if (f.getName().endsWith(".json")) {
                JSONArray some = data(f.getName()).optJSONArray("videos");
                for (int i = 0; some != null && i < some.length(); i++) {
                    all.put(some.get(i));
                }
            }
        }
        return all;
    }

    /** Ids of the stand-in's videos shown in the given channel. */
    private static Set<String> videoIdsOf(String channel) throws Exception {
        Set<String> ids = new HashSet<String>();
        JSONArray videos = videos();
        for (int i = 0; i < videos.length(); i++) {
            JSONArray channels = videos.getJSONObject(i).optJSONArray("channels");
            for (int j = 0; channels != null && j < channels.length(); j++) {
                if (channel.equals(channels.getString(j))) {
                    ids.add(videos.getJSONObject(i).getString("id"));
                }
            }
        }
        return ids;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ChannelFragment currentChannel(FragmentActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainViewPager);
        PagerFragmentAdapter adapter = (PagerFragmentAdapter) pager.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return null;
        }
        return (ChannelFragment) adapter.getItem(pager.getCurrentItem());
    }

    private static PullAndLoadListView listOf(ChannelFragment fragment) {
        return (PullAndLoadListView) fragment.getView().findViewById(R.id.channelListView);
    }

    private static HomeVideoAdapter adapterOf(PullAndLoadListView list) {
        return (HomeVideoAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> ids(HomeVideoAdapter adapter) {
        List<String> ids = new ArrayList<String>();
        for (HomeVideoBean bean : adapter.getItems()) {
            ids.add(bean.id);
        }
        return ids;
    }

    /** Starts the app's main screen and waits for the first channel's first page. */
    private static MainActivity startHome() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ChannelFragment channel = currentChannel(activity);
                return channel != null && channel.getView() != null
                        && adapterOf(listOf(channel)).getCount() > 0;
            }
        });
        return activity;
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setDefaultNetworkActive(online);
    }

    @Test
    public void homeShowsTheChannelsAsTabsAndTheFirstChannelsVideos() throws Exception {
        MainActivity activity = startHome();

        JSONArray channels = data("feed.json").getJSONArray("channels");
        RadioGroup strip = (RadioGroup) activity.findViewById(R.id.radiogroup);
        assertEquals(channels.length(), strip.getChildCount());
        for (int i = 0; i < channels.length(); i++) {
            assertEquals(channels.getJSONObject(i).getString("title"),
                    ((RadioButton) strip.getChildAt(i)).getText().toString());
        }
        assertTrue(((RadioButton) strip.getChildAt(0)).isChecked());

        String first = channels.getJSONObject(0).getString("title");
        PullAndLoadListView list = listOf(currentChannel(activity));
        HomeVideoAdapter adapter = adapterOf(list);
        int page = data("app.json").getJSONObject("settings").getInt("feedPage");
        assertEquals(Math.min(page, videoIdsOf(first).size()), adapter.getCount());
        assertTrue(videoIdsOf(first).containsAll(ids(adapter)));

        // The row on screen shows the first video's title, duration and author.
        ChannelViewHolder row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (list.getChildAt(i).getTag() instanceof ChannelViewHolder) {
                row = (ChannelViewHolder) list.getChildAt(i).getTag();
            }
        }
        assertNotNull(row);
        HomeVideoBean video = adapter.getItem(0);
        assertEquals(video.title, row.titleText.getText().toString());
        assertEquals(video.getDurationStr(), row.durationText.getText().toString());
        assertEquals(video.wemedia == null ? "" : video.wemedia.name, row.nameText.getText().toString());

        // The "more" grid lists every channel and switches the pager.
        activity.findViewById(R.id.activity_main_moretab_image).performClick();
        RecommendFragment home = (RecommendFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.realtabcontent);
        assertTrue(home.moreTabPopup.isShowing());
        android.widget.GridView grid = (android.widget.GridView) home.moreTabPopup.getContentView()
                .findViewById(R.id.popupwindow_tab_gridview);
        assertEquals(channels.length(), grid.getAdapter().getCount());
        grid.getAdapter().getView(2, null, grid).performClick();
        assertFalse(home.moreTabPopup.isShowing());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.mainViewPager)).getCurrentItem());
        assertTrue(((RadioButton) strip.getChildAt(2)).isChecked());
    }

    @Test
    public void pullToRefreshPrependsTheNextVideosWithTheTip() throws Exception {
        MainActivity activity = startHome();
        final PullAndLoadListView list = listOf(currentChannel(activity));
        final HomeVideoAdapter adapter = adapterOf(list);
        final List<String> before = ids(adapter);

        // A short pull springs back without a request.
        drag(list, 10, 40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, ids(adapter));

        drag(list, 10, list.getHeight() - 10);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() > before.size();
            }
        });

        List<String> after = ids(adapter);
        int added = after.size() - before.size();
        assertEquals(before, after.subList(added, after.size()));
        for (String id : after.subList(0, added)) {
            assertFalse(before.contains(id));
        }
        // The last new row carries the "seen up to here" marker.
        View marked = adapter.getView(added - 1, null, list);
        assertEquals(View.VISIBLE, marked.findViewById(R.id.refresh_tag).getVisibility());
        TextView tip = (TextView) activity.findViewById(R.id.refresh_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.shortvideo_refresh_tip, added), tip.getText().toString());
        // The tip goes after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MainActivity activity = startHome();
        final PullAndLoadListView list = listOf(currentChannel(activity));
        final HomeVideoAdapter adapter = adapterOf(list);
        final List<String> before = ids(adapter);

        for (int i = 0; i < 30 && adapter.getCount() == before.size(); i++) {
            drag(list, list.getHeight() - 10, 10);
            for (int j = 0; j < 10; j++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() > before.size();
            }
        });

        List<String> after = ids(adapter);
        assertEquals(before, after.subList(0, before.size()));
        Set<String> all = new HashSet<String>(after);
        assertEquals(after.size(), all.size());
        String first = ((RadioButton) ((RadioGroup) activity.findViewById(R.id.radiogroup)).getChildAt(0))
                .getText().toString();
        assertTrue(videoIdsOf(first).containsAll(after));
    }

    @Test
    public void aFailedLoadShowsTheErrorWidgetAndRetryLoadsAgain() throws Exception {
        setOnline(false);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View error = activity.findViewById(R.id.activity_main_networkerrorwidget);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, error.findViewById(R.id.network_unreachable_layout).getVisibility());
        final RadioGroup strip = (RadioGroup) activity.findViewById(R.id.radiogroup);
        assertEquals(0, strip.getChildCount());

        setOnline(true);
        error.findViewById(R.id.rerty_click_text).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return strip.getChildCount() > 0;
            }
        });
        assertEquals(View.GONE, error.getVisibility());

        // A channel opened while offline shows its own error widget; retry loads its videos.
        setOnline(false);
        ((RadioButton) strip.getChildAt(strip.getChildCount() - 1)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        final ChannelFragment channel = currentChannel(activity);
        View channelError = channel.getView().findViewById(R.id.activity_main_networkerrorwidget);
        assertEquals(View.VISIBLE, channelError.getVisibility());
        assertEquals(View.VISIBLE, channelError.findViewById(R.id.network_unreachable_layout).getVisibility());
        assertEquals(0, adapterOf(listOf(channel)).getCount());

        setOnline(true);
        channelError.findViewById(R.id.rerty_click_text).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapterOf(listOf(channel)).getCount() > 0;
            }
        });
        assertEquals(View.GONE, channelError.getVisibility());
    }

    @Test
    public void anEmptyChannelShowsTheErrorWidgetAndRetryRequestsAgain() throws Exception {
        MainActivity host = startHome();
        ChannelFragment channel = new ChannelFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", "No such channel");
        channel.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, channel).commitNow();

        final View error = channel.getView().findViewById(R.id.activity_main_networkerrorwidget);
        final View failed = error.findViewById(R.id.network_unreachable_layout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failed.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, error.getVisibility());

        error.findViewById(R.id.rerty_click_text).performClick();
        assertEquals(View.VISIBLE, error.findViewById(R.id.network_loading_layout).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failed.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aRowOpensTheDetailScreenForItsVideoAndItsAuthorAndShareAndTheSearchBoxOpensSearch()
            throws Exception {
        MainActivity activity = startHome();
        PullAndLoadListView list = listOf(currentChannel(activity));
        HomeVideoAdapter adapter = adapterOf(list);

        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            if (list.getChildAt(i).getTag() instanceof ChannelViewHolder) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        ChannelViewHolder holder = (ChannelViewHolder) row.getTag();
        HomeVideoBean video = adapter.getItem(list.getPositionForView(row) - list.getHeaderViewsCount());

        holder.spaceView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.id, ((BaseVideoInfo) intent.getSerializableExtra("info")).id);

        assertNotNull(video.wemedia);
        holder.uploaderLayout.performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FollowDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.wemedia.id, intent.getStringExtra("id"));

        holder.shareImage.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.input_box).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }
}
