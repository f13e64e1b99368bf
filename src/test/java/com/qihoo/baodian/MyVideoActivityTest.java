package com.qihoo.baodian;

import static com.qihoo.baodian.CircleTests.layout;
import static com.qihoo.baodian.CircleTests.row;
import static com.qihoo.baodian.CircleTests.rows;
import static com.qihoo.baodian.CircleTests.texts;
import static com.qihoo.baodian.CircleTests.video;
import static com.qihoo.baodian.CircleTests.waitFor;
import static com.qihoo.baodian.PublishVideoActivityTest.myVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.baodian.model.MyUploadVideoInfo;
import com.qihoo.baodian.upload.UploadInfoStore;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        PublishVideoActivity again = PublishVideoActivityTest.open(video("DCIM", "bye-too.mp4", 4000, 2000));
        PublishVideoActivityTest.publish(again, "Deleted right after");
        waitFor("the uploaded posts", () -> myVideo("To be deleted") != null && !myVideo("To be deleted").isUploading()
                && myVideo("Deleted right after") != null && !myVideo("Deleted right after").isUploading());

        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.list_view);
        waitFor("my videos", () -> rows(list) > 0);
        int total = rows(list);
        TextView edit = (TextView) mine.findViewById(R.id.rightButtonTextView);
        edit.performClick();
        assertEquals("Cancel", edit.getText().toString());
        list.performItemClick(null, position(list, "To be deleted"), 0);
        TextView delete = (TextView) mine.findViewById(R.id.my_video_delete_btn);
        assertEquals("Delete (1)", delete.getText().toString());
        delete.performClick();

        assertEquals(total - 1, rows(list));
        assertEquals("Edit", edit.getText().toString());

        // A second delete while the first request is still on its way reaches the server too.
        edit.performClick();
        list.performItemClick(null, position(list, "Deleted right after"), 0);
        delete.performClick();
        waitFor("the server's removals", () -> myVideo("To be deleted") == null && myVideo("Deleted right after") == null);
        assertNotNull(myVideo("My cat sleeping in a box"));
    }

    private static int position(ListView list, String title) {
        for (int i = list.getHeaderViewsCount(); ; i++) {
            if (title.equals(((MyUploadVideoInfo) list.getAdapter().getItem(i)).title)) {
                return i;
            }
        }
    }

    @Test
    public void aFailedUploadIsRetriedFromMyVideos() {
        CircleTests.signIn();
        List<String> sent = new ArrayList<>();
        boolean[] down = {true};
        HttpRequestInterceptor network = PublishVideoActivityTest.network(sent, down);
        DefaultHttpClient client = (DefaultHttpClient) AppContext.getInstance().getHttpClient();
        client.addRequestInterceptor(network);
        try {
            PublishVideoActivity publish = PublishVideoActivityTest.open(video("DCIM", "retry.mp4", 4_500_000, 3000));
            PublishVideoActivityTest.publish(publish, "Try again");
            waitFor("the failed upload", () -> sent.size() == 3 && myVideo("Try again") != null
                    && UploadInfoStore.getInstance().findInfoById(myVideo("Try again").id).status == HttpUploadFileInfo.STATUS_ERROR);
            down[0] = false;

            MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
            ListView list = (ListView) mine.findViewById(R.id.list_view);
            waitFor("my videos", () -> rows(list) > 0);
            layout(list);
            // the newest video comes first, shown as failed with a retry
            assertEquals("Try again", ((MyUploadVideoInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).title);
            assertTrue(texts(row(list, 0)).containsAll(List.of("Upload failed", "Tap to retry")));
            list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
            waitFor("the retried upload's end", () -> !myVideo("Try again").isUploading());
            assertEquals(List.of("start", "segment current=1", "segment current=2", "segment current=2",
                    "segment current=3", "end"), sent);
        } finally {
            client.removeRequestInterceptorByClass(network.getClass());
        }
    }
}
