package com.qihoo.baodian.widget;

import static com.qihoo.baodian.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.account.AccountTestSupport;
import com.qihoo.baodian.wxapi.WXEntryActivity;
import com.qihoo.share.framework.ShareParam;
import com.qihoo.share.weibo.WeiboBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The share dialog's five targets. No social app is installed here: WeChat reports itself
 * unavailable, QQ and QZone fail in the QQ stand-in, Weibo fails in its share activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private Activity activity;
    private ShareDialog dialog;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new ShareDialog(activity);
        ShareParam param = new ShareParam();
        param.setTitle("Cat video");
        param.setDescription("A cat plays the piano.");
        param.setWebUrl("http://www.video.example/v/1");
        param.setImageUrl("http://i1.imgcdn.example/cover/1.png");
        dialog.setShareParam(param);
        dialog.show();
    }

    private void tap(int id, String result) {
        ShadowToast.reset();
        dialog.findViewById(id).performClick();
        waitFor(result, () -> result.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    /** From the start: a feed row's share button opens the dialog with the five targets. */
    @Test
    public void feedShareButtonOpensTheDialog() {
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the feed", () -> main.findViewById(R.id.layout_channel_share_text) != null);
        main.findViewById(R.id.layout_channel_share_text).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ShareDialog);
        assertTrue(shown.isShowing());
        for (int id : new int[] {R.id.share_to_wx_session, R.id.share_to_wx_timeline, R.id.share_to_sinaweibo,
                R.id.share_to_qq, R.id.share_to_qq_zone}) {
            assertTrue(shown.findViewById(id).isShown());
        }
    }

    @Test
    public void weChatTargetsAreNotAvailable() {
        tap(R.id.share_to_wx_session, activity.getString(R.string.share_not_support));
        dialog.show();
        tap(R.id.share_to_wx_timeline, activity.getString(R.string.share_not_support));
    }

    /** With WeChat present the share goes to it, and its reply comes back through WXEntryActivity. */
    @Test
    public void weChatShareResultComesBackThroughItsCallbackActivity() {
        AccountTestSupport.install(activity, "com.tencent.mm");
        dialog.findViewById(R.id.share_to_wx_session).performClick();
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("wx_errcode", 0)).setup();
        assertEquals(activity.getString(R.string.share_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqTargetsFail() {
        tap(R.id.share_to_qq, activity.getString(R.string.share_fail));
        dialog.show();
        tap(R.id.share_to_qq_zone, activity.getString(R.string.share_fail));
    }

    /** The share image is fetched through the image loader before Weibo is tapped. */
    @Test
    public void weiboShareFailsInItsActivity() {
        waitFor("the share image", () -> dialog.shareWidget.shareParam.getThumbData() != null);
        dialog.findViewById(R.id.share_to_sinaweibo).performClick();
        assertFalse(dialog.isShowing());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeiboBaseActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("type_share", share.getStringExtra("type"));
        ShareParam sent = share.getParcelableExtra("ShareParam");
        assertEquals(ShareParam.MSG_TYPE_WEBPAGE, sent.getMessageType());
        assertEquals("http://www.video.example/v/1", sent.getWebUrl());
        assertTrue(sent.getThumbData().length > 0 && sent.getImageData().length > 0);

        WeiboBaseActivity weibo = Robolectric.buildActivity(WeiboBaseActivity.class, share).setup().get();
        String fail = activity.getString(R.string.share_fail);
        waitFor("the Weibo result", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(weibo.isFinishing());
    }
}
