package com.qihoo.baodian;

import static com.qihoo.baodian.account.AccountTestSupport.logMark;
import static com.qihoo.baodian.account.AccountTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qihoo.baodian.widget.VideoMenuDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The "more" menu opens the report screen; a reason goes to common/report or common/log. */
@RunWith(RobolectricTestRunner.class)
public class VideoReportActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static Intent menuChoice(int button) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoMenuDialog menu = new VideoMenuDialog(host);
        menu.setVideoInfo("v1", "3", "http://www.video.example/v/1");
        menu.show();
        menu.findViewById(button).performClick();
        assertFalse(menu.isShowing());
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void reportNeedsAReasonThenReachesTheServer() {
        Intent intent = menuChoice(R.id.btn_report);
        assertEquals(VideoReportActivity.class.getName(), intent.getComponent().getClassName());
        VideoReportActivity activity = Robolectric.buildActivity(VideoReportActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.title_report_short),
                ((TextView) activity.findViewById(R.id.txt_small_title)).getText().toString());
        RadioGroup reasons = (RadioGroup) activity.findViewById(R.id.reasons_group);
        String[] texts = activity.getResources().getStringArray(R.array.report_reasons);
        assertEquals(texts.length, reasons.getChildCount());

        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.please_choose_reason), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        long mark = logMark();
        ((RadioButton) reasons.getChildAt(1)).setChecked(true);
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.commit_sucess), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        String line = logged(mark, "recorded common/report");
        assertTrue(line, line.contains("content=" + texts[1]) && line.contains("id=v1"));
    }

    @Test
    public void notInterestedGoesToTheLog() {
        Intent intent = menuChoice(R.id.btn_no_intrest);
        assertEquals(2, intent.getIntExtra("type", 0));
        VideoReportActivity activity = Robolectric.buildActivity(VideoReportActivity.class, intent).setup().get();
        RadioGroup reasons = (RadioGroup) activity.findViewById(R.id.reasons_group);
        String[] texts = activity.getResources().getStringArray(R.array.nointrest_reasons);
        assertEquals(texts.length, reasons.getChildCount());

        long mark = logMark();
        ((RadioButton) reasons.getChildAt(0)).setChecked(true);
        activity.findViewById(R.id.btn_commit).performClick();
        assertTrue(activity.isFinishing());
        String line = logged(mark, "recorded common/log");
        assertTrue(line, line.contains("content=" + texts[0]));
    }
}
