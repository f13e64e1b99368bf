package com.qihoo.baodian.wxapi;

import static com.qihoo.baodian.account.AccountTestSupport.logMark;
import static com.qihoo.baodian.account.AccountTestSupport.logged;
import static com.qihoo.baodian.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.account.AccountTestSupport;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.share.framework.ShareResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** WeChat's replies come back through the app's WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static WXEntryActivity reply(Intent reply) {
        return Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
    }

    @Test
    public void repliesMapToShareResults() {
        List<ShareResult> results = new ArrayList<>();
        WXEntryActivity.callback = results::add;
        assertTrue(reply(new Intent().putExtra("wx_errcode", 0)).isFinishing());
        reply(new Intent().putExtra("wx_errcode", -2));
        reply(new Intent().putExtra("wx_errcode", -4));
        reply(new Intent().putExtra("wx_errcode", 0).putExtra("wx_code", "auth-code"));

        assertEquals(4, results.size());
        assertEquals(0, results.get(0).resultCode);
        assertEquals(-1, results.get(1).resultCode);
        assertEquals(-2, results.get(2).resultCode);
        assertEquals("拒绝授权", results.get(2).resultMsg);
        assertEquals("auth-code", results.get(3).oauthInfo.authCode);
        WXEntryActivity.callback = null;
    }

    /** With WeChat present, its sign-in code is bound to a session at the account host. */
    @Test
    public void weChatSignInCodeIsBoundAtTheAccountHost() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AccountTestSupport.install(login, "com.tencent.mm");

        login.findViewById(R.id.weichatTextView).performClick();
        Intent sent = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());

        long mark = logMark();
        reply(new Intent().putExtra("wx_errcode", 0).putExtra("wx_code", "auth-code"));
        String line = logged(mark, "GET api.tvapp.example/mandroid/user/logincallback?");
        assertTrue(line, line.contains("site=weixin"));
        String failure = login.getString(R.string.without_network);
        waitFor("the failure message", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
    }
}
