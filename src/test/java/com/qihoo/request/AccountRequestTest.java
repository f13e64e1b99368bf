package com.qihoo.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.baodian.StubServer;
import com.qihoo.m.model.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account requests (BaseRequest2 family) go to the account host over the app's own client. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * The sign-in reply arrives (resultCode 0: the exchange succeeded), but its signature is checked
     * with a digest the app hides, so the request hands null to its callback: sign-in fails.
     */
    @Test
    public void signInReplyArrivesAndIsRejectedByTheHiddenDigest() throws Exception {
        UserInfo user = new UserInfo();
        user.loginPhone = "13800000001";
        user.password = "secret";
        LoginRequest request = new LoginRequest(user);
        final Object[] got = new Object[1];
        final boolean[] done = new boolean[1];
        request.setCallback(new ResultCallback() {
            @Override
            public void onComplete(ApiTask task, Object result) {
                got[0] = result;
                done[0] = true;
            }
        });
        request.execute();
        long end = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the callback heard back", done[0]);
        assertEquals(0, request.resultCode);
        assertNull(got[0]);
    }
}
