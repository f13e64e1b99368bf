package com.qihoo.baodian.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.api.report.BehaviorReportTask;
import com.qihoo.baodian.model.BaseVideoInfo;
import com.qihoo.baodian.model.BaseVideoInfoList;
import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.baodian.model.MyUploadVideoInfo;
import com.qihoo.baodian.model.MyUploadVideoList;
import com.qihoo.baodian.model.VideoDetailBean;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.baodian.search.StorageDirs;
import com.qihoo.http.TaskRun;
import com.qihoo.login.AuthManager;
import com.qihoo.login.PrefUtils;
import com.qihoo.m.model.UserInfo;
import com.qihoo.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each kind of API call, started by the call the app makes, goes through HttpTask and the shared
 * DefaultHttpClient to the server stand-in and hands its parsed result to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTaskTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** A list page from an offset, started as the list screens start it (executeTask with a String[]). */
    @Test
    public void listPageFromAnOffsetGivesItsItemsAndTheNextOffset() {
        final WemediaVideoListTask task = new WemediaVideoListTask();
        BaseVideoInfoList page = (BaseVideoInfoList) TaskRun.await(task,
                () -> task.executeTask((Object[]) new String[] {"w1", "2"}));
        assertTrue(page.total > 2);
        assertEquals(page.total - 2, page.mInfoList.size());
        assertEquals(page.total, page.start);
    }

    /** A signed object: the detail of one video. */
    @Test
    public void videoDetailIsParsedFromTheSignedReply() {
        final VideoDetailTask task = new VideoDetailTask();
        VideoDetailBean detail = (VideoDetailBean) TaskRun.await(task, () -> task.request("v101", "1"));
        assertEquals("v101", detail.id);
        assertEquals("Cat learns to open the fridge", detail.title);
    }

    /**
     * A form post, run as the feedback screen runs it. Its fields go DES-encrypted with a key the
     * app hides, so they arrive empty and the server answers res=false; the signed reply was read
     * (its msg parsed) and the server recorded the post.
     */
    @Test
    public void feedbackPostReachesTheServerAndItsAnswerIsRead() {
        long before = TaskRun.serverLines("recorded common/feedback", 0);
        final FeedbackTask task = new FeedbackTask();
        Object res = TaskRun.await(task, () -> task.executeTask("slow video[a@b.example]", "a@b.example"));
        assertEquals(Boolean.FALSE, res);
        assertEquals("", task.errorMessage);
        assertEquals(before + 1, TaskRun.serverLines("recorded common/feedback", (int) before + 1));
    }

    /**
     * A multipart post, run as the publish screen runs it, signed in (the state a sign-in stores):
     * the video's cached thumbnail goes up as the "thumb" part, the reply's upload info is handed
     * on, and the new video is then in the user's own list.
     */
    @Test
    public void thumbnailPostedAsMultipartMakesANewVideoOfTheUser() throws Exception {
        Context context = AppContext.getContext();
        UserInfo user = new UserInfo();
        // A user of its own, so that this post, whose file never goes up, stays out of other
        // tests' lists.
        user.setCookie = "fquc-multipart";
        user.status = 5;
        user.crumb = "crumb-multipart";
        PrefUtils.putPref(context, "key_xiankan_tocken", AuthManager.getInstance().toJson(user));
        LoginManager.getInstance().onUserInfo(user);
        try {
            String video = new File(context.getFilesDir(), "clip.mp4").getPath();
            // The thumbnail the app caches for this video (no video frames are made here).
            File thumb = new File(StorageDirs.getInstance().getTempDir(), Md5Utils.md5(video.getBytes()));
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            final String title = "clip " + UUID.randomUUID();
            final CminiCreateTask create = new CminiCreateTask();
            HttpUploadFileInfo info = (HttpUploadFileInfo) TaskRun.await(create,
                    () -> create.executeTask(title, "", video));
            assertEquals(title, info.title);
            assertFalse(thumb.exists());

            final MyVideoListTask mine = new MyVideoListTask();
            MyUploadVideoList list = (MyUploadVideoList) TaskRun.await(mine, () -> mine.executeTask("0"));
            boolean listed = false;
            for (MyUploadVideoInfo item : list.mInfoList) {
                listed |= info.fromid.equals(item.id) && title.equals(item.title);
            }
            assertTrue(listed);
        } finally {
            LoginManager.getInstance().clearLogin(context);
        }
    }

    /** A report to the stats host: its parameters arrive and are recorded; the empty reply is handed on. */
    @Test
    public void behaviorReportIsRecordedByTheStatsHost() {
        String mark = UUID.randomUUID().toString();
        BaseVideoInfo video = new BaseVideoInfo();
        video.vid = mark;
        video.catid = "1";
        video.sub_catid = "10";
        final BehaviorReportTask task = new BehaviorReportTask();
        Object result = TaskRun.await(task, () -> task.report("view", video));
        assertEquals("", result);
        assertEquals(1, TaskRun.serverLines("behavior=view, vid=" + mark, 1));
    }
}
