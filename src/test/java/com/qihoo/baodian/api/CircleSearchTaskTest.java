package com.qihoo.baodian.api;

import static com.qihoo.baodian.CircleTests.waitFor;
import static org.junit.Assert.assertEquals;

import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.model.VideoGroupInfo;
import com.qihoo.baodian.model.VideoGroupList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CircleSearchTaskTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static Object search(Object... params) {
        AtomicReference<Object> reply = new AtomicReference<>();
        CircleSearchTask task = new CircleSearchTask();
        task.setListener((t, result) -> reply.set(result == null ? "none" : result));
        task.executeTask(params);
        waitFor("circle/list", () -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void searchesByTitleAndAnswersNothingWithoutOne() {
        VideoGroupList found = (VideoGroupList) search("0", "20", "guit");
        assertEquals(1, found.total);
        assertEquals("Guitar", ((VideoGroupInfo) found.mInfoList.get(0)).title);
        // start and count alone: no title to search for
        assertEquals("none", search("0", "20"));
    }
}
