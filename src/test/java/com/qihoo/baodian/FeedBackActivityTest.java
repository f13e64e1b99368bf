package com.qihoo.baodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.qihoo.baodian.channel.UserCenterFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback needs both the message and a contact; then it goes to the server. The form fields are
 * DES-encrypted with a key the app hides, so they arrive empty and the server refuses them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void emptyFieldsAreRefusedAFilledFormIsSent() throws Exception {
        StubServer.start();
        final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.feedbackSubmit).performClick();
        assertEquals(feedback.getString(R.string.feedback_content_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedbackEditText)).setText("The feed is slow");
        ((EditText) feedback.findViewById(R.id.contactEditText)).setText("  ");
        feedback.findViewById(R.id.feedbackSubmit).performClick();
        assertEquals(feedback.getString(R.string.feedback_contact_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.contactEditText)).setText("lin@mail.example");
        feedback.findViewById(R.id.feedbackSubmit).performClick();
        UserCenterFragmentTest.await("the server's answer",
                () -> feedback.getString(R.string.feedback_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
    }
}
