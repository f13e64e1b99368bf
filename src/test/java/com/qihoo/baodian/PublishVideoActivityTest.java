package com.qihoo.baodian;

import static com.qihoo.baodian.CircleTests.layout;
import static com.qihoo.baodian.CircleTests.rows;
import static com.qihoo.baodian.CircleTests.texts;
import static com.qihoo.baodian.CircleTests.video;
import static com.qihoo.baodian.CircleTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.api.MyVideoListTask;
import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.baodian.model.MyUploadVideoInfo;
import com.qihoo.baodian.model.MyUploadVideoList;
import com.qihoo.baodian.model.VideoSelectItem;
import com.qihoo.baodian.scan.VideoFile;
import com.qihoo.baodian.upload.UploadInfoStore;
import com.qihoo.baodian.upload.UploadManager;
import com.qihoo.baodian.upload.UploadTask;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PublishVideoActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void signOut() {
        CircleTests.signOut();
    }

    static PublishVideoActivity open(File file) {
        try {
            Intent intent = new Intent().putExtra("id", "c1")
                    .putExtra("VideoSelectItem", new VideoSelectItem(new VideoFile(file.getAbsolutePath())));
            return Robolectric.buildActivity(PublishVideoActivity.class, intent).setup().get();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void publish(PublishVideoActivity page, String title) {
        ((EditText) page.findViewById(R.id.TitleEditorView)).setText(title);
        page.findViewById(R.id.rightButtonTextView).performClick();
    }

    /** The signed-in user's video of that title, as center/videolist gives it. */
    static MyUploadVideoInfo myVideo(String title) {
        AtomicReference<Object> reply = new AtomicReference<>();
        MyVideoListTask task = new MyVideoListTask();
        task.setListener((t, result) -> reply.set(result == null ? "none" : result));
        task.executeTask("0");
        waitFor("center/videolist", () -> reply.get() != null);
        if (reply.get() instanceof MyUploadVideoList) {
            for (Object o : ((MyUploadVideoList) reply.get()).mInfoList) {
                if (title.equals(((MyUploadVideoInfo) o).title)) {
                    return (MyUploadVideoInfo) o;
                }
            }
        }
        return null;
    }

    @Test
    public void aTitledVideoIsPostedToTheCircleAndUploadedInSegments() throws Exception {
        CircleTests.signIn();
        File file = video("DCIM", "window.mp4", 5_000_000, 12000);
        PublishVideoActivity page = open(file);
        publish(page, "My cat at the window");
        waitFor("the return to the circle", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(VideoGroupDetailActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        MyUploadVideoInfo posted = myVideo("My cat at the window");
        UploadTask upload = UploadManager.getInstance().findTask(posted.id);
        waitFor("the upload's end", () -> upload.getStatus() == com.qihoo.baodian.upload.UploadStatus.HTTP_UPLOAD_STATUS_ENDING);
        // 5,000,000 bytes in segments of 2 MB: three of them, the last with index 2
        assertEquals(2 << 20, upload.getFileInfo().blockSize);
        assertEquals(2, upload.getFileInfo().segmentIndex);
        // the server took the whole file: it is processing, then online
        assertTrue(myVideo("My cat at the window").isHandling() || myVideo("My cat at the window").isSuccess());

        MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
        ListView myList = (ListView) mine.findViewById(R.id.list_view);
        waitFor("my videos", () -> rows(myList) > 0);
        layout(myList);
        assertTrue(texts(myList).contains("My cat at the window"));

        Thread.sleep(2100);
        VideoGroupDetailActivity circle = Robolectric.buildActivity(VideoGroupDetailActivity.class,
                new Intent().putExtra("id", "c1")).setup().get();
        ListView posts = (ListView) circle.findViewById(R.id.list_view);
        waitFor("the circle's posts", () -> rows(posts) > 3);
        layout(posts);
        assertTrue(texts(posts).contains("My cat at the window"));
    }

    @Test
    public void theTitleMustHave1To40CharactersAndTheUserMustBeSignedIn() {
        File file = video("DCIM", "short.mp4", 1000, 1000);
        PublishVideoActivity page = open(file);
        publish(page, "x");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        CircleTests.signIn();
        publish(page, "");
        assertEquals(page.getString(R.string.please_input_video_title), ShadowToast.getTextOfLatestToast());
        publish(page, "12345678901234567890123456789012345678901");
        assertEquals(page.getString(R.string.publish_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        publish(page, "1234567890123456789012345678901234567890");
        waitFor("the post", () -> shadowOf(page).peekNextStartedActivity() != null);
    }

    /**
     * Notes the upload requests sent ("start", "segment current=N", "end"); while down[0] holds,
     * the network goes down when the second segment is sent.
     */
    static HttpRequestInterceptor network(List<String> sent, boolean[] down) {
        return (HttpRequest request, HttpContext context) -> {
            String uri = request.getRequestLine().getUri();
            if (uri.contains("/upload/")) {
                Matcher current = Pattern.compile("current=\\d+").matcher(uri);
                sent.add(uri.replaceAll(".*/upload/(\\w+).*", "$1") + (current.find() ? " " + current.group() : ""));
                if (down[0] && uri.contains("current=2&")) {
                    throw new IOException("network down");
                }
            }
        };
    }

    @Test
    public void anUploadCutOffResumesAfterARestart() {
        CircleTests.signIn();
        File file = video("DCIM", "cut.mp4", 5_000_000, 9000);
        List<String> sent = new ArrayList<>();
        boolean[] down = {true};
        HttpRequestInterceptor network = network(sent, down);
        DefaultHttpClient client = (DefaultHttpClient) AppContext.getInstance().getHttpClient();
        client.addRequestInterceptor(network);
        try {
            PublishVideoActivity page = open(file);
            publish(page, "Cut off");
            waitFor("the post", () -> shadowOf(page).peekNextStartedActivity() != null);
            MyUploadVideoInfo posted = myVideo("Cut off");
            waitFor("the failed upload", () -> UploadInfoStore.getInstance().findInfoById(posted.id) != null
                    && UploadInfoStore.getInstance().findInfoById(posted.id).status == HttpUploadFileInfo.STATUS_ERROR);
            assertEquals(List.of("start", "segment current=1", "segment current=2"), sent);
            assertTrue(myVideo("Cut off").isUploading());

            // a restart: the store is emptied, then the signed-in user is loaded again
            down[0] = false;
            sent.clear();
            UploadInfoStore.getInstance().onEvent(null);
            CircleTests.signIn();
            waitFor("the resumed upload's end", () -> !myVideo("Cut off").isUploading());
            assertEquals(List.of("segment current=2", "segment current=3", "end"), sent);
            assertFalse(myVideo("Cut off").isErrored());
        } finally {
            client.removeRequestInterceptorByClass(network.getClass());
        }
    }
}
