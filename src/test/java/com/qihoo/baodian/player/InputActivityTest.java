package com.qihoo.baodian.player;

import static com.qihoo.baodian.DetailTestSupport.call;
import static com.qihoo.baodian.DetailTestSupport.nextStarted;
import static com.qihoo.baodian.CircleTests.signIn;
import static com.qihoo.baodian.CircleTests.signOut;
import static com.qihoo.baodian.DetailTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.api.CommentMsgListTask;
import com.qihoo.baodian.model.CommentList;
import com.qihoo.video.emoji.EmojiIdRes;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comment screen the community pages open for a result. */
@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void signedOut() {
        signOut();
    }

    static InputActivity open(String draft) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputActivity.class);
        intent.putExtra("id", "v110");
        intent.putExtra("cat", "1");
        intent.putExtra("txt", draft);
        return Robolectric.buildActivity(InputActivity.class, intent).setup().get();
    }

    static void send(InputActivity activity, String text) {
        ((TextView) activity.findViewById(EmojiIdRes.editText)).setText(text);
        activity.findViewById(EmojiIdRes.sendButton).performClick();
    }

    @Test
    public void aSignedInCommentIsPostedAndReturned() {
        signIn();
        final InputActivity activity = open(null);
        final String text = "Boing " + System.nanoTime();
        send(activity, text);
        waitUntil("the posted comment", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("msg"));
        assertEquals(text, ((CommentList) call(new CommentMsgListTask(), "v110", "1", "0")).list.get(0).content);
    }

    @Test
    public void aTouchOutsideReturnsTheDraft() {
        InputActivity activity = open("half a tho");
        TextView edit = (TextView) activity.findViewById(EmojiIdRes.editText);
        assertEquals("half a tho", edit.getText().toString());
        edit.append("ught");
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.rootview).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(activity.isFinishing());
        assertEquals(12345, shadowOf(activity).getResultCode());
        assertEquals("half a thought", shadowOf(activity).getResultIntent().getStringExtra("txt"));
    }

    @Test
    public void signedOutItOpensTheLoginScreen() {
        InputActivity activity = open(null);
        send(activity, "hello");
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
