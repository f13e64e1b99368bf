package com.qihoo.baodian;

import static com.qihoo.baodian.DetailTestSupport.call;
import static com.qihoo.baodian.DetailTestSupport.items;
import static com.qihoo.baodian.DetailTestSupport.lastToast;
import static com.qihoo.baodian.DetailTestSupport.nextStarted;
import static com.qihoo.baodian.CircleTests.signIn;
import static com.qihoo.baodian.CircleTests.signOut;
import static com.qihoo.baodian.DetailTestSupport.touchMode;
import static com.qihoo.baodian.DetailTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.api.CommentMsgListTask;
import com.qihoo.baodian.api.ReplyListTask;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.CommentHeadModel;
import com.qihoo.baodian.model.CommentList;
import com.qihoo.baodian.model.CommentList.CommentInfo;
import com.qihoo.baodian.player.VideoDetailPlayActivity;
import com.qihoo.baodian.widget.CommentItemWidget;
import com.qihoo.video.emoji.EmojiDrawableSpan;
import com.qihoo.video.emoji.EmojiIdRes;
import com.qihoo.video.emoji.view.EmojiItem;
import com.qihoo.video.emoji.view.EmojiItemType;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {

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

    static <T extends CommentReplyListActivity> T start(Class<T> type, Intent intent) {
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil("the first page", () -> activity.loadTask == null);
        return activity;
    }

    static CommentListActivity openList(String vid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class);
        intent.putExtra("vid", vid);
        intent.putExtra("cat", "1");
        return start(CommentListActivity.class, intent);
    }

    static VideoDetailPlayActivity openDetail(String id) {
        BaseVideoInfo info = new BaseVideoInfo();
        info.id = id;
        info.cat = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailPlayActivity.class);
        intent.putExtra("info", info);
        final VideoDetailPlayActivity activity = Robolectric.buildActivity(VideoDetailPlayActivity.class, intent)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview_relate_video);
        waitUntil("the comments", () -> !items(list, CommentHeadModel.class).isEmpty());
        return activity;
    }

    static List<CommentInfo> comments(CommentReplyListActivity activity) {
        return items(activity.listView, CommentInfo.class);
    }

    /** The row as the list shows it. */
    static View row(ListView list, Object item) {
        int position = items(list).indexOf(item);
        return list.getAdapter().getView(position, null, list);
    }

    static void send(CommentReplyListActivity activity, CharSequence text) {
        activity.findViewById(R.id.btn_input).performClick();
        ((TextView) activity.findViewById(EmojiIdRes.editText)).append(text);
        activity.findViewById(EmojiIdRes.sendButton).performClick();
    }

    @Test
    public void theCommentHeaderOfTheDetailScreenOpensAllCommentsWithLoadMore() {
        VideoDetailPlayActivity detail = openDetail("v104");
        ListView list = (ListView) detail.findViewById(R.id.listview_relate_video);
        CommentHeadModel head = items(list, CommentHeadModel.class).get(0);
        assertEquals("评论（24）", ((TextView) row(list, head)).getText().toString());
        int position = items(list).indexOf(head);
        list.performItemClick(row(list, head), position, position);
        Intent intent = nextStarted(detail);
        assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());

        final CommentListActivity activity = start(CommentListActivity.class, intent);
        assertEquals(10, comments(activity).size());
        assertEquals("Comment 24 on the dog and the vacuum.", comments(activity).get(0).content);
        activity.listView.setSelection(activity.listView.getCount() - 1);
        waitUntil("the next page", () -> comments(activity).size() == 20);
        assertEquals("Comment 14 on the dog and the vacuum.", comments(activity).get(10).content);
    }

    @Test
    public void aSignedInCommentWithAnEmojiIsPostedAndDrawnInTheList() {
        signIn();
        final CommentListActivity activity = openList("v107");
        activity.findViewById(R.id.btn_input).performClick();
        activity.findViewById(EmojiIdRes.emojiButton).performClick();
        View panel = activity.inputWidget.getEmojiPanel();
        assertEquals(View.VISIBLE, panel.getVisibility());
        waitUntil("the emoji grid", () -> ((ViewGroup) panel.findViewById(EmojiIdRes.emojiPager)).getChildCount() > 0);
        AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) panel.findViewById(EmojiIdRes.emojiPager)).getChildAt(0);
        int smile = -1;
        for (int i = 0; i < grid.getCount(); i++) {
            EmojiItem item = (EmojiItem) grid.getItemAtPosition(i);
            if (item.getType() == EmojiItemType.EMOJI && item.emoji.name.equals("smile")) {
                smile = i;
            }
        }
        grid.performItemClick(grid.getAdapter().getView(smile, null, grid), smile, smile);
        // back to the keyboard
        activity.findViewById(EmojiIdRes.emojiButton).performClick();
        assertNotEquals(View.VISIBLE, panel.getVisibility());
        final String text = "Ha " + System.nanoTime();
        send(activity, text);
        final String sent = "[:smile]Ha " + text.substring(3);
        waitUntil("the new comment", () -> !comments(activity).isEmpty() && comments(activity).get(0).content.equals(sent));
        assertEquals("评论成功", lastToast());

        CommentItemWidget shown = (CommentItemWidget) row(activity.listView, comments(activity).get(0));
        Spanned content = (Spanned) ((TextView) shown.findViewById(R.id.item_detail_comment_content_text)).getText();
        assertEquals(1, content.getSpans(0, content.length(), EmojiDrawableSpan.class).length);
        assertEquals(sent, ((CommentList) call(new CommentMsgListTask(), "v107", "1", "0")).list.get(0).content);
    }

    @Test
    public void aReplyListOpensFromAReplyCountAndAReplyIsPosted() {
        signIn();
        VideoDetailPlayActivity detail = openDetail("v108");
        ListView list = (ListView) detail.findViewById(R.id.listview_relate_video);
        CommentInfo comment = items(list, CommentInfo.class).get(0);
        CommentItemWidget shown = (CommentItemWidget) row(list, comment);
        assertEquals("1", shown.replyText.getText().toString());
        shown.replyText.performClick();
        Intent intent = nextStarted(detail);
        assertEquals(CommentReplyListActivity.class.getName(), intent.getComponent().getClassName());

        final CommentReplyListActivity replies = start(CommentReplyListActivity.class, intent);
        // the comment, the "all replies" row, then the replies
        assertEquals("d801", comments(replies).get(0).msgid);
        assertEquals("Agreed.", comments(replies).get(2).content);
        final String text = "Me too " + System.nanoTime();
        send(replies, text);
        waitUntil("the new reply", () -> comments(replies).get(2).content.equals(text));
        assertEquals(text, ((CommentList) call(new ReplyListTask(), "d801", "0")).list.get(0).content);
    }

    @Test
    public void likingRaisesTheCountOnceAndTheServerKeepsIt() {
        final CommentListActivity activity = openList("v105");
        CommentInfo comment = comments(activity).get(0);
        CheckBox like = (CheckBox) row(activity.listView, comment).findViewById(R.id.item_detail_comment_vote_checkbox);
        int before = Integer.parseInt(like.getText().toString());
        like.performClick();
        assertEquals(String.valueOf(before + 1), like.getText().toString());
        assertFalse(like.isEnabled());
        waitUntil("the like on the server", () -> ((CommentList) call(new CommentMsgListTask(), "v105", "1", "0"))
                .list.get(0).voteUp == before + 1);

        CommentListActivity again = openList("v105");
        CheckBox likeAgain = (CheckBox) row(again.listView, comments(again).get(0))
                .findViewById(R.id.item_detail_comment_vote_checkbox);
        assertFalse(likeAgain.isEnabled());
        assertEquals(String.valueOf(before + 1), likeAgain.getText().toString());
    }

    @Test
    public void aCommentOverAWeekOldShowsItsDate() {
        CommentListActivity activity = openList("v105");
        CommentInfo old = comments(activity).get(comments(activity).size() - 1);
        TextView time = (TextView) row(activity.listView, old).findViewById(R.id.item_detail_comment_time_text);
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        assertEquals(format.format(new Date(old.createline * 1000)), time.getText().toString());
    }

    @Test
    public void emptyAndOverLongCommentsAreRefused() {
        signIn();
        final CommentListActivity activity = openList("v109");
        send(activity, "");
        assertEquals("请输入内容", lastToast());
        send(activity, "   ");
        assertEquals("请输入有效的内容", lastToast());
        ((TextView) activity.findViewById(EmojiIdRes.editText)).setText("");
        send(activity, "12345678901234567890123456");
        assertEquals("-1", ((TextView) activity.findViewById(EmojiIdRes.counterText)).getText().toString());
        assertEquals("最多输入25个字", lastToast());
        assertNull(activity.submitTask);
        CommentList onServer = (CommentList) call(new CommentMsgListTask(), "v109", "1", "0");
        for (CommentInfo info : onServer == null ? new java.util.ArrayList<CommentInfo>() : onServer.list) {
            assertFalse(info.content.startsWith("1234567890"));
        }
    }
}
