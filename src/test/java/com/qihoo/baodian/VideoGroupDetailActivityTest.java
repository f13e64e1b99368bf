package com.qihoo.baodian;

import static com.qihoo.baodian.CircleTests.layout;
import static com.qihoo.baodian.CircleTests.row;
import static com.qihoo.baodian.CircleTests.rows;
import static com.qihoo.baodian.CircleTests.texts;
import static com.qihoo.baodian.CircleTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.model.VideoGroupItemInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoGroupDetailActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void signOut() {
        CircleTests.signOut();
    }

    private static VideoGroupDetailActivity open(Intent intent, int posts) {
        VideoGroupDetailActivity page = Robolectric.buildActivity(VideoGroupDetailActivity.class, intent).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list_view);
        waitFor(posts + " posts", () -> rows(list) == posts);
        layout(list);
        return page;
    }

    @Test
    public void opensFromAPostCardWithItsPosts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor("the hot posts", () -> main.findViewById(R.id.mylistview) != null
                && rows((ListView) main.findViewById(R.id.mylistview)) > 0);
        ListView hot = (ListView) main.findViewById(R.id.mylistview);
        layout(hot);
        // the first hot post's "from" line opens its circle
        VideoGroupItemInfo post = (VideoGroupItemInfo) hot.getAdapter().getItem(hot.getHeaderViewsCount());
        row(hot, 0).findViewById(R.id.time).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        VideoGroupDetailActivity page = Robolectric.buildActivity(VideoGroupDetailActivity.class, next).setup().get();
        ListView posts = (ListView) page.findViewById(R.id.list_view);
        waitFor("the circle's posts", () -> rows(posts) > 0);
        assertEquals(post.circle.title, ((TextView) page.findViewById(R.id.txt_title_small)).getText().toString());
        boolean found = false;
        for (int i = 0; i < rows(posts); i++) {
            found |= post.id.equals(((VideoGroupItemInfo) posts.getAdapter().getItem(posts.getHeaderViewsCount() + i)).id);
        }
        assertTrue(found);
    }

    @Test
    public void aSignedInUserJoinsFindsItInMyCirclesAndLeaves() {
        CircleTests.signIn();
        VideoGroupDetailActivity page = open(new Intent(Intent.ACTION_VIEW, Uri.parse("baodian://group?id=c2")), 2);
        TextView join = (TextView) page.findViewById(R.id.btn_join);
        assertEquals("Join", join.getText().toString());
        join.performClick();
        waitFor("the join", () -> "Joined".equals(join.getText().toString()));

        MyVideoGroupActivity mine = Robolectric.buildActivity(MyVideoGroupActivity.class).setup().get();
        ListView myList = (ListView) mine.findViewById(R.id.list_view);
        waitFor("my circles", () -> rows(myList) == 1);
        layout(myList);
        assertTrue(texts(myList).contains("Street food"));

        join.performClick();
        waitFor("the leave", () -> "Join".equals(join.getText().toString()));
        waitFor("my circles without it", () -> rows(myList) == 0);
        MyVideoGroupActivity again = Robolectric.buildActivity(MyVideoGroupActivity.class).setup().get();
        waitFor("the server's empty list", () -> again.findViewById(R.id.list_empty_layout).getVisibility() == android.view.View.VISIBLE);
    }
}
