package com.qihoo.baodian.player;

import static com.qihoo.baodian.DetailTestSupport.call;
import static com.qihoo.baodian.DetailTestSupport.feed;
import static com.qihoo.baodian.DetailTestSupport.tapFeedRow;
import static com.qihoo.baodian.DetailTestSupport.items;
import static com.qihoo.baodian.DetailTestSupport.lastToast;
import static com.qihoo.baodian.DetailTestSupport.nextStarted;
import static com.qihoo.baodian.CircleTests.signIn;
import static com.qihoo.baodian.DetailTestSupport.settle;
import static com.qihoo.baodian.CircleTests.signOut;
import static com.qihoo.baodian.DetailTestSupport.touchMode;
import static com.qihoo.baodian.DetailTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.FollowDetailActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.api.CommentMsgListTask;
import com.qihoo.baodian.api.FollowListTask;
import com.qihoo.baodian.api.VideoDetailTask;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.CommentHeadModel;
import com.qihoo.baodian.model.CommentList;
import com.qihoo.baodian.model.CommentList.CommentInfo;
import com.qihoo.baodian.model.FollowInfo;
import com.qihoo.baodian.model.FollowList;
import com.qihoo.baodian.model.HomeVideoBean;
import com.qihoo.baodian.model.RelateTwoVideoInfo;
import com.qihoo.baodian.model.VideoDetailBean;
import com.qihoo.baodian.model.VideoMoreModel;
import com.qihoo.baodian.widget.RelateTwoVideoWidget;
import com.qihoo.baodian.widget.RelateVideoWidget;
import com.qihoo.baodian.widget.ShareDialog;
import com.qihoo.baodian.widget.VideoMenuDialog;
import com.qihoo.video.emoji.EmojiIdRes;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailPlayActivityTest {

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
        // Requests still running would lay out this test's screen while the next one starts.
        settle();
        signOut();
    }

    /** Opens the screen the way a feed row does: the row's video as "info". */
    static VideoDetailPlayActivity open(String id) {
        BaseVideoInfo info = new BaseVideoInfo();
        info.id = id;
        info.cat = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailPlayActivity.class);
        intent.putExtra("info", info);
        return open(intent);
    }

    static VideoDetailPlayActivity open(Intent intent) {
        final VideoDetailPlayActivity activity = Robolectric.buildActivity(VideoDetailPlayActivity.class, intent)
                .setup().get();
        waitUntil("the first comment page", () -> !items(list(activity), CommentHeadModel.class).isEmpty());
        return activity;
    }

    static ListView list(VideoDetailPlayActivity activity) {
        return (ListView) activity.findViewById(R.id.listview_relate_video);
    }

    static List<CommentInfo> comments(VideoDetailPlayActivity activity) {
        return items(list(activity), CommentInfo.class);
    }

    static View header(VideoDetailPlayActivity activity) {
        ListView list = list(activity);
        return list.getAdapter().getView(0, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void clickRow(ListView list, Class<?> type) {
        List<Object> all = items(list);
        for (int i = 0; i < all.size(); i++) {
            if (type.isInstance(all.get(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row of " + type.getSimpleName());
    }

    /** Types a comment into the input bar and sends it. */
    static void sendComment(VideoDetailPlayActivity activity, String text) {
        activity.findViewById(R.id.btn_input).performClick();
        ((TextView) activity.findViewById(EmojiIdRes.editText)).setText(text);
        activity.findViewById(EmojiIdRes.sendButton).performClick();
    }

    @Test
    public void showsTitleCountsUploaderRelatedVideosAndFirstComments() {
        VideoDetailPlayActivity activity = open("v101");
        View header = header(activity);
        assertEquals("Cat learns to open the fridge", text(header, R.id.video_title));
        CommentList onServer = (CommentList) call(new CommentMsgListTask(), "v101", "1", "0");
        assertTrue(text(header, R.id.play_info).endsWith("次播放 · " + onServer.total + "条评论"));
        assertEquals("Pet Theatre", text(header, R.id.txt_uploader_name));
        assertTrue(text(header, R.id.txt_uploader_info).matches("5200粉丝 · \\d+个视频"));
        assertEquals("+ 关注", text(header, R.id.btn_follow));
        assertEquals(onServer.list.get(0).content, comments(activity).get(0).content);
        // two rows of related videos, then the "more" row that adds the rest
        ListView list = list(activity);
        assertEquals(2, items(list, RelateTwoVideoInfo.class).size());
        clickRow(list, VideoMoreModel.class);
        assertEquals(3, items(list, RelateTwoVideoInfo.class).size());
        assertTrue(items(list, VideoMoreModel.class).isEmpty());
        // a pair row that showed an odd last video alone shows both videos of a full pair again
        RelateTwoVideoInfo single = new RelateTwoVideoInfo();
        single.left = items(list, RelateTwoVideoInfo.class).get(2).left;
        int full = items(list).indexOf(items(list, RelateTwoVideoInfo.class).get(0));
        RelateTwoVideoWidget row = (RelateTwoVideoWidget) list.getAdapter().getView(full, null, list);
        row.bind(single);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.video_right).getVisibility());
        list.getAdapter().getView(full, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.video_right).getVisibility());
        // the uploader's page
        header.findViewById(R.id.uploader_info_layout).performClick();
        Intent page = nextStarted(activity);
        assertEquals(FollowDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("w1", page.getStringExtra("id"));
    }

    @Test
    public void shareAndMoreOpenTheirDialogs() {
        VideoDetailPlayActivity activity = open("v101");
        activity.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.btn_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoMenuDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFeedRowOpensThisScreen() {
        ListView feed = feed();
        HomeVideoBean row = items(feed, HomeVideoBean.class).get(0);
        Intent intent = tapFeedRow(feed, R.id.layout_space);
        assertEquals(VideoDetailPlayActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailPlayActivity activity = open(intent);
        assertEquals(row.title, text(header(activity), R.id.video_title));
    }

    @Test
    public void voteUpRaisesTheCountOnceOnScreenAndOnTheServer() {
        VideoDetailPlayActivity activity = open("v103");
        CheckBox up = (CheckBox) header(activity).findViewById(R.id.cbx_up);
        int before = Integer.parseInt(up.getText().toString());
        up.performClick();
        assertEquals(String.valueOf(before + 1), up.getText().toString());
        assertFalse(up.isEnabled());
        waitUntil("the vote on the server", () -> Integer.parseInt(
                ((VideoDetailBean) call(new VideoDetailTask(), "v103", "1")).voteUp) == before + 1);
    }

    @Test
    public void followingTheUploaderChangesTheButtonAndTheServersList() {
        signIn();
        VideoDetailPlayActivity activity = open("v102");
        final TextView follow = (TextView) header(activity).findViewById(R.id.btn_follow);
        follow.performClick();
        waitUntil("the followed button", () -> follow.getText().toString().equals("已关注"));
        assertTrue(follow.isSelected());
        assertTrue(followed().contains("w2"));

        follow.performClick();
        waitUntil("the follow button", () -> follow.getText().toString().equals("+ 关注"));
        assertFalse(followed().contains("w2"));
    }

    static HashSet<String> followed() {
        HashSet<String> ids = new HashSet<String>();
        Object list = call(new FollowListTask(), "0", "100");
        if (list != null) {
            for (Object info : ((FollowList) list).mInfoList) {
                ids.add(((FollowInfo) info).id);
            }
        }
        return ids;
    }

    @Test
    public void signedOutFollowAndCommentOpenTheLoginScreen() {
        VideoDetailPlayActivity activity = open("v101");
        header(activity).findViewById(R.id.btn_follow).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        sendComment(activity, "hello");
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("请先登录", lastToast());
    }

    @Test
    public void aRelatedVideoOpensItsOwnDetail() {
        VideoDetailPlayActivity activity = open("v101");
        ListView list = list(activity);
        int row = items(list).indexOf(items(list, RelateTwoVideoInfo.class).get(0));
        View pair = list.getAdapter().getView(row, null, list);
        RelateVideoWidget left = (RelateVideoWidget) pair.findViewById(R.id.video_left);
        left.performClick();
        Intent intent = nextStarted(activity);
        BaseVideoInfo info = (BaseVideoInfo) intent.getSerializableExtra("info");
        assertEquals(left.getVideoInfo().id, info.id);
        VideoDetailPlayActivity related = open(intent);
        assertEquals(left.getVideoInfo().title, text(header(related), R.id.video_title));
    }

    @Test
    public void loadMoreAppendsTheNextCommentPages() {
        final VideoDetailPlayActivity activity = open("v104");
        assertEquals(10, comments(activity).size());
        final ListView list = list(activity);
        list.setSelection(list.getCount() - 1);
        waitUntil("the second page", () -> comments(activity).size() == 20);
        list.setSelection(list.getCount() - 1);
        waitUntil("the third page", () -> comments(activity).size() == 24);
        HashSet<String> ids = new HashSet<String>();
        for (CommentInfo info : comments(activity)) {
            ids.add(info.msgid);
        }
        assertEquals(24, ids.size());
    }

    @Test
    public void aSignedInCommentAppearsInTheListAndOnTheServer() {
        signIn();
        final VideoDetailPlayActivity activity = open("v106");
        final String text = "Nice run " + System.nanoTime();
        sendComment(activity, text);
        waitUntil("the new comment", () -> !comments(activity).isEmpty() && comments(activity).get(0).content.equals(text));
        assertEquals("评论成功", lastToast());
        CommentList page = (CommentList) call(new CommentMsgListTask(), "v106", "1", "0");
        assertNotNull(page);
        assertEquals(text, page.list.get(0).content);
        assertEquals("Lin", page.list.get(0).nickname);
    }

    @Test
    public void anEmptyIdClosesTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailPlayActivity.class);
        intent.putExtra("vid", "");
        VideoDetailPlayActivity activity = Robolectric.buildActivity(VideoDetailPlayActivity.class, intent)
                .setup().get();
        assertTrue(activity.isFinishing());
    }
}
