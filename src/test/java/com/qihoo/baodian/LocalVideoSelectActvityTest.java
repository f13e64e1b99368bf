package com.qihoo.baodian;

import static com.qihoo.baodian.CircleTests.video;
import static com.qihoo.baodian.CircleTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.qihoo.baodian.model.VideoSelectItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoSelectActvityTest {
    private LocalVideoSelectActvity picker;
    private GridView grid;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Opens the picker the way the circle page's upload button does. */
    private void openFromCircle(int items) {
        Intent intent = new Intent().putExtra("id", "c1");
        VideoGroupDetailActivity circle = Robolectric.buildActivity(VideoGroupDetailActivity.class, intent).setup().get();
        circle.findViewById(R.id.btn_upload).performClick();
        Intent next = shadowOf(circle).getNextStartedActivity();
        picker = Robolectric.buildActivity(LocalVideoSelectActvity.class, next).setup().get();
        grid = (GridView) picker.findViewById(R.id.videoselectgridivew);
        waitFor(items + " picker cells", () -> grid.getAdapter().getCount() == items);
    }

    private VideoSelectItem item(int position) {
        return (VideoSelectItem) grid.getAdapter().getItem(position);
    }

    @Test
    public void fromACirclePageThePickerListsTheDevicesVideos() {
        File older = video("DCIM/Camera", "older.mp4", 3000, 5000);
        older.setLastModified(System.currentTimeMillis() - 60000);
        File newer = video("DCIM", "newer.mp4", 2000, 61000);
        openFromCircle(4);
        // the two source tiles, then the videos, newest first
        assertEquals(R.string.upload_weixin_video, item(0).titleId);
        assertEquals(R.string.upload_weibo_video, item(1).titleId);
        assertEquals(newer.getAbsolutePath(), item(2).filePath);
        assertEquals(61000, item(2).duration);
        assertEquals(older.getAbsolutePath(), item(3).filePath);

        grid.performItemClick(null, 2, 0);
        Intent publish = shadowOf(picker).getNextStartedActivity();
        assertEquals(PublishVideoActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("c1", publish.getStringExtra("id"));
        assertEquals(newer.getAbsolutePath(), ((VideoSelectItem) publish.getSerializableExtra("VideoSelectItem")).filePath);
    }

    @Test
    public void aVideoOver100MiBOrGoneIsRefused() {
        File limit = video("DCIM", "limit.mp4", 100L << 20, 1000);
        limit.setLastModified(3000000);
        File over = video("DCIM", "over.mp4", (100L << 20) + 1, 1000);
        over.setLastModified(2000000);
        File gone = video("DCIM", "gone.mp4", 1000, 1000);
        gone.setLastModified(1000000);
        openFromCircle(5);

        grid.performItemClick(null, 3, 0);
        assertEquals(picker.getString(R.string.select_video_tips2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        gone.delete();
        grid.performItemClick(null, 4, 0);
        assertEquals(picker.getString(R.string.select_video_no_exist), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        grid.performItemClick(null, 2, 0);
        assertEquals(PublishVideoActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
