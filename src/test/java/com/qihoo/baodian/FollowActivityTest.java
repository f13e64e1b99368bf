package com.qihoo.baodian;

import static com.qihoo.baodian.DetailTestSupport.call;
import static com.qihoo.baodian.DetailTestSupport.items;
import static com.qihoo.baodian.DetailTestSupport.nextStarted;
import static com.qihoo.baodian.CircleTests.signIn;
import static com.qihoo.baodian.CircleTests.signOut;
import static com.qihoo.baodian.DetailTestSupport.touchMode;
import static com.qihoo.baodian.DetailTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.api.FollowListTask;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.FollowInfo;
import com.qihoo.baodian.model.FollowList;
import com.qihoo.baodian.model.HomeVideoBean;
import com.qihoo.baodian.player.VideoDetailPlayActivity;
import com.qihoo.baodian.search.FollowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

/** User pages, the followed accounts, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class FollowActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void byTouch() {
        touchMode();
    }

    @After
    public void signedOut() {
        signOut();
    }

    static <T extends UgcUserDetailActivity> T openPage(Class<T> type, Intent intent) {
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil("the first videos", () -> !items(list(activity), BaseVideoInfo.class).isEmpty());
        return activity;
    }

    static ListView list(UgcUserDetailActivity activity) {
        return (ListView) activity.findViewById(R.id.follow_detail_list_view);
    }

    static View header(UgcUserDetailActivity activity) {
        ListView list = list(activity);
        return list.getAdapter().getView(0, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static HashSet<String> followedOnServer() {
        HashSet<String> ids = new HashSet<String>();
        Object list = call(new FollowListTask(), "0", "100");
        if (list != null) {
            for (Object info : ((FollowList) list).mInfoList) {
                ids.add(((FollowInfo) info).id);
            }
        }
        return ids;
    }

    static FollowActivity openFollows() {
        return Robolectric.buildActivity(FollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FollowActivity.class)).setup().get();
    }

    static List<FollowInfo> rows(FollowActivity activity) {
        return items((ListView) activity.findViewById(R.id.favoritelistview), FollowInfo.class);
    }

    @Test
    public void anAccountPageShowsItsHeaderAndVideosAndLoadsMore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowDetailActivity.class);
        intent.putExtra("id", "w3");
        final FollowDetailActivity activity = openPage(FollowDetailActivity.class, intent);
        View header = header(activity);
        assertEquals("Level Up", text(header, R.id.follow_detail_header_title));
        assertEquals("4100粉丝", text(header, R.id.follow_detail_header_fansnum));
        assertEquals("Games played well.", text(header, R.id.follow_detail_header_desc));
        assertEquals(View.VISIBLE, header.findViewById(R.id.follow_detail_header_btn).getVisibility());
        assertEquals(20, items(list(activity), BaseVideoInfo.class).size());

        list(activity).setSelection(list(activity).getCount() - 1);
        waitUntil("the next page", () -> items(list(activity), BaseVideoInfo.class).size() > 20);
        assertEquals("Level Up replay 1", items(list(activity), BaseVideoInfo.class).get(21).title);
    }

    @Test
    public void anAuthorTapInTheFeedOpensTheirPage() {
        ListView feed = DetailTestSupport.feed();
        HomeVideoBean row = items(feed, HomeVideoBean.class).get(0);
        Intent intent = DetailTestSupport.tapFeedRow(feed, R.id.uploader_layout);
        assertEquals(FollowDetailActivity.class.getName(), intent.getComponent().getClassName());
        FollowDetailActivity page = openPage(FollowDetailActivity.class, intent);
        assertEquals(row.wemedia.name, text(header(page), R.id.follow_detail_header_title));
    }

    @Test
    public void aUserPageFromItsLinkOpensAVideosDetail() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baodian://user?id=u2"));
        intent.setClass(RuntimeEnvironment.getApplication(), UgcUserDetailActivity.class);
        UgcUserDetailActivity activity = openPage(UgcUserDetailActivity.class, intent);
        View header = header(activity);
        assertEquals("Bo", text(header, R.id.follow_detail_header_title));
        assertEquals(View.GONE, header.findViewById(R.id.follow_detail_header_btn).getVisibility());

        ListView list = list(activity);
        BaseVideoInfo video = items(list, BaseVideoInfo.class).get(0);
        int position = items(list).indexOf(video);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent detail = nextStarted(activity);
        assertEquals(VideoDetailPlayActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(video.id, ((BaseVideoInfo) detail.getSerializableExtra("info")).id);
    }

    @Test
    public void aFollowedAccountIsListedAndUnfollowedFromTheList() {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowDetailActivity.class);
        intent.putExtra("id", "w3");
        FollowDetailActivity page = openPage(FollowDetailActivity.class, intent);
        final TextView follow = (TextView) header(page).findViewById(R.id.follow_detail_header_btn);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        waitUntil("the followed button", () -> follow.getText().toString().equals("已关注"));
        assertTrue(followedOnServer().contains("w3"));

        final FollowActivity follows = openFollows();
        waitUntil("the followed account", () -> !rows(follows).isEmpty());
        FollowInfo row = rows(follows).get(0);
        assertEquals("w3", row.id);
        assertEquals("Level Up", row.name);
        ListView list = (ListView) follows.findViewById(R.id.favoritelistview);
        int position = items(list).indexOf(row);
        list.getAdapter().getView(position, null, list).findViewById(R.id.follow_list_btn).performClick();
        waitUntil("the account to leave the list", () -> rows(follows).isEmpty());
        assertFalse(followedOnServer().contains("w3"));
        assertTrue(FollowManager.getInstance().getItems().isEmpty());
    }

    @Test
    public void theListShowsItsEmptyViewWhenNothingIsFollowed() {
        signIn();
        waitUntil("the follow list", () -> FollowManager.getInstance().getItems().isEmpty());
        FollowActivity follows = openFollows();
        ListView list = (ListView) follows.findViewById(R.id.favoritelistview);
        assertTrue(rows(follows).isEmpty());
        View empty = list.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("还没有关注任何人", text(empty, R.id.empty_layout_textView1));
    }
}
