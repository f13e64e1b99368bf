package com.qihoo.baodian.account;

import static com.qihoo.baodian.account.AccountTestSupport.logMark;
import static com.qihoo.baodian.account.AccountTestSupport.logged;
import static com.qihoo.baodian.account.AccountTestSupport.nothingSent;
import static com.qihoo.baodian.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.login.AuthManager;
import com.qihoo.share.weibo.WeiboBaseActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by phone and password, and through WeChat, QQ and Weibo (none of them installed). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> controller;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private LoginActivity open() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void mineTabHeaderOpensLogin() {
        MainActivity main = AccountTestSupport.mineTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_login).getVisibility());
        main.findViewById(R.id.user_info_layout).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void registerAndPasswordResetAreOneTapAway() {
        LoginActivity activity = open();
        activity.findViewById(R.id.rightButtonTextView).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.forgetpasswordTextView).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screens behind sign-in close at once when nobody is signed in. */
    @Test
    public void profileScreensCloseWhenSignedOut() {
        assertTrue(Robolectric.buildActivity(UserEditActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ChangePasswordActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(UserSignatureActivity.class).setup().get().isFinishing());
    }

    @Test
    public void emptyPhoneOrPasswordIsRefused() {
        LoginActivity activity = open();
        long mark = logMark();
        activity.findViewById(R.id.loginTextView).performClick();
        assertEquals(activity.getString(R.string.phone_invaild), toast());

        ((EditText) activity.findViewById(R.id.phoneNumber)).setText("13800000001");
        activity.findViewById(R.id.loginTextView).performClick();
        assertEquals(activity.getString(R.string.password_isnull), toast());
        nothingSent(mark);
    }

    /**
     * The account host answers, but its reply is signed with a digest the app hides, so the app
     * reads no reply: the screen ends in its no-network message and stays signed out.
     */
    @Test
    public void signInReachesTheAccountHostAndEndsInTheFailureMessage() {
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.phoneNumber)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.loginPasswordEditText)).setText("secret");
        long mark = logMark();
        activity.findViewById(R.id.loginTextView).performClick();
        assertTrue(activity.loadingDialog.isShowing());

        logged(mark, "GET api.tvapp.example/mandroid/user/login?");
        String failure = activity.getString(R.string.without_network);
        waitFor("the failure message", () -> failure.equals(toast()));
        assertFalse(activity.loadingDialog.isShowing());
        assertFalse(activity.isFinishing());
        assertFalse(AuthManager.getInstance().isLoggedIn(activity));
    }

    @Test
    public void weChatAndQqEndInTheirNotInstalledMessage() {
        LoginActivity activity = open();
        activity.findViewById(R.id.weichatTextView).performClick();
        waitFor("the WeChat result", () -> "应用未安装".equals(toast()));

        activity.findViewById(R.id.qqTextView).performClick();
        waitFor("the QQ result", () -> "QQ is not installed".equals(toast()));
        assertFalse(AuthManager.getInstance().isLoggedIn(activity));
    }

    /** The Weibo button starts the Weibo sign-in (handler type 2), which fails without the app. */
    @Test
    public void weiboSignInEndsInItsFailure() {
        LoginActivity activity = open();
        activity.findViewById(R.id.weiboTextView).performClick();
        Intent oauth = shadowOf(activity).getNextStartedActivity();
        assertNotNull(oauth);
        assertEquals(WeiboBaseActivity.class.getName(), oauth.getComponent().getClassName());
        assertEquals("type_oauth", oauth.getStringExtra("type"));

        WeiboBaseActivity weibo = Robolectric.buildActivity(WeiboBaseActivity.class, oauth).setup().get();
        waitFor("the Weibo result", () -> "失败".equals(toast()));
        assertTrue(weibo.isFinishing());
        assertFalse(AuthManager.getInstance().isLoggedIn(activity));
    }

    /**
     * With the Weibo app present, its sign-in answer is kept as the Weibo token and bound to a
     * session at the account host.
     */
    @Test
    public void weiboSignInAnswerIsKeptAndBoundAtTheAccountHost() {
        LoginActivity activity = open();
        AccountTestSupport.install(activity, "com.sina.weibo");
        activity.findViewById(R.id.weiboTextView).performClick();
        Intent oauth = shadowOf(activity).getNextStartedActivity();
        WeiboBaseActivity weibo = Robolectric.buildActivity(WeiboBaseActivity.class, oauth).setup().get();
        Intent asked = shadowOf(weibo).getNextStartedActivity();
        assertEquals("com.sina.weibo", asked.getComponent().getPackageName());

        Intent answer = new Intent().putExtra("uid", "wb-1").putExtra("access_token", "wb-token")
                .putExtra("expires_in", "3600");
        long mark = logMark();
        shadowOf(weibo).receiveResult(asked, Activity.RESULT_OK, answer);
        SharedPreferences kept = activity.getSharedPreferences("com.qihoo.share", Context.MODE_PRIVATE);
        assertEquals("wb-token", kept.getString("access_token", null));
        assertEquals("wb-1", kept.getString("uid", null));
        assertTrue(weibo.isFinishing());

        String line = logged(mark, "GET api.tvapp.example/mandroid/user/logincallback?");
        assertTrue(line, line.contains("site=weibo") && line.contains("openid=wb-1"));
        String failure = activity.getString(R.string.without_network);
        waitFor("the failure message", () -> failure.equals(toast()));
    }
}
