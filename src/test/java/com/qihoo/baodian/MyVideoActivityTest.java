package com.qihoo.baodian;

import static com.qihoo.baodian.CircleTests.rows;
import static com.qihoo.baodian.CircleTests.video;
import static com.qihoo.baodian.CircleTests.waitFor;
import static com.qihoo.baodian.PublishVideoActivityTest.myVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.baodian.model.MyUploadVideoInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void signOut() {
        CircleTests.signOut();
    }

    @Test
    public void deletingFromMyVideosRemovesItOnTheServer() {
        CircleTests.signIn();
        PublishVideoActivity publish = PublishVideoActivityTest.open(video("DCIM", "bye.mp4", 4000, 2000));
        PublishVideoActivityTest.publish(publish, "To be deleted");
        waitFor("the uploaded post", () -> myVideo("To be deleted") != null && !myVideo("To be deleted").isUploading());

        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.list_view);
        waitFor("my videos", () -> rows(list) > 0);
        int total = rows(list);
        int position = -1;
        for (int i = list.getHeaderViewsCount(); position < 0; i++) {
            if ("To be deleted".equals(((MyUploadVideoInfo) list.getAdapter().getItem(i)).title)) {
                position = i;
            }
        }
        TextView edit = (TextView) mine.findViewById(R.id.rightButtonTextView);
        edit.performClick();
        assertEquals("Cancel", edit.getText().toString());
        list.performItemClick(null, position, 0);
        TextView delete = (TextView) mine.findViewById(R.id.my_video_delete_btn);
        assertEquals("Delete (1)", delete.getText().toString());
        delete.performClick();

        assertEquals(total - 1, rows(list));
        assertEquals("Edit", edit.getText().toString());
        waitFor("the server's removal", () -> myVideo("To be deleted") == null);
        assertNotNull(myVideo("My cat sleeping in a box"));
    }
}
