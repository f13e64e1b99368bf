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
import android.widget.ListView;

import com.qihoo.baodian.account.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoGroupListActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void aSignedOutJoinOpensTheLoginScreen() {
        VideoGroupListActivity page = Robolectric.buildActivity(VideoGroupListActivity.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list_view);
        waitFor("the nearby circles", () -> rows(list) == 3);
        layout(list);
        row(list, 0).findViewById(R.id.item_list_community_join).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aLinkWithATitleSearchesTheCircles() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("baodian://grouplist?title=food"));
        VideoGroupListActivity page = Robolectric.buildActivity(VideoGroupListActivity.class, link).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list_view);
        waitFor("the found circle", () -> rows(list) == 1);
        layout(list);
        assertTrue(texts(row(list, 0)).contains("Street food"));
    }
}
