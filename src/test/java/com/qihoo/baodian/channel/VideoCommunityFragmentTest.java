package com.qihoo.baodian.channel;

import static com.qihoo.baodian.CircleTests.layout;
import static com.qihoo.baodian.CircleTests.rows;
import static com.qihoo.baodian.CircleTests.texts;
import static com.qihoo.baodian.CircleTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentTabHost;
import android.widget.AbsListView;

import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.VideoGroupDetailActivity;
import com.qihoo.baodian.VideoGroupListActivity;
import com.qihoo.baodian.model.VideoGroupItemInfo;
import com.qihoo.baodian.widget.CommunityHeaderView;
import com.qihoo.baodian.widget.PullAndLoadListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoCommunityFragmentTest {
    private MainActivity activity;
    private PullAndLoadListView list;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Starts the app's main screen and opens the community tab. */
    private void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor("the hot posts", () -> {
            list = (PullAndLoadListView) activity.findViewById(R.id.mylistview);
            return list != null && rows(list) > 0;
        });
        layout(list);
    }

    private CommunityHeaderView header() {
        return (CommunityHeaderView) list.getChildAt(0);
    }

    @Test
    public void showsTheHeaderAndTheHotPosts() {
        openTab();
        List<String> header = texts(header());
        // circle/home's four tabs, then the first two of circle/nearlist
        assertTrue(header.toString(), header.containsAll(List.of("Find", "Cats", "Lin", "Guitar", "Street food")));
        assertEquals(20, rows(list));
        VideoGroupItemInfo first = (VideoGroupItemInfo) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertTrue(texts(list).containsAll(List.of(first.title, first.userinfo.name, "来自:" + first.circle.title)));
    }

    @Test
    public void loadsMoreAtTheEndAndRefreshesOnPull() {
        openTab();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        list.onScroll(list, 1, 21, 22);
        waitFor("the second page", () -> rows(list) > 20);
        list.startRefresh();
        waitFor("the first page again", () -> rows(list) == 20);
    }

    @Test
    public void moreListsTheNearbyCircles() {
        openTab();
        header().findViewById(R.id.head_list_community_near_more).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGroupListActivity.class.getName(), next.getComponent().getClassName());
        VideoGroupListActivity circles = Robolectric.buildActivity(VideoGroupListActivity.class, next).setup().get();
        PullAndLoadListView circleList = (PullAndLoadListView) circles.findViewById(R.id.list_view);
        waitFor("the nearby circles", () -> rows(circleList) == 3);
        layout(circleList);
        assertTrue(texts(circleList).containsAll(List.of("Cats", "Street food", "Guitar")));
    }

    @Test
    public void aTabLinkOpensTheScreenItsUriNames() {
        openTab();
        header().findViewById(R.id.head_list_community_linear2).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("baodian://group?id=c1", link.getDataString());
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(VideoGroupDetailActivity.class.getName(), target.activityInfo.name);
    }
}
