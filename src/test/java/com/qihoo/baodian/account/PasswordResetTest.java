package com.qihoo.baodian.account;

import static com.qihoo.baodian.account.AccountTestSupport.logMark;
import static com.qihoo.baodian.account.AccountTestSupport.logged;
import static com.qihoo.baodian.account.AccountTestSupport.nothingSent;
import static com.qihoo.baodian.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.m.model.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password: the code request, the code check, the new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codeRequestAndCodeCheckReachTheAccountHost() {
        ActivityController<ForgetPasswordActivity> controller =
                Robolectric.buildActivity(ForgetPasswordActivity.class).setup();
        ForgetPasswordActivity activity = controller.get();
        long mark = logMark();
        activity.findViewById(R.id.getVerifyCodeTextView).performClick();
        assertEquals(activity.getString(R.string.phone_invaild), toast());
        ((EditText) activity.findViewById(R.id.accountInputEditText)).setText("13800000001");
        activity.findViewById(R.id.nextTextView).performClick();
        assertEquals(activity.getString(R.string.verifycode_isnull), toast());
        nothingSent(mark);

        activity.findViewById(R.id.getVerifyCodeTextView).performClick();
        String line = logged(mark, "GET api.tvapp.example/mandroid/user/getcaptcha?");
        assertTrue(line, line.contains("act=retrievepassword"));
        String sendFailure = activity.getString(R.string.account_register_error_message4);
        waitFor("the code request's failure", () -> sendFailure.equals(toast()));

        ((EditText) activity.findViewById(R.id.verifyCodeEditText)).setText("123456");
        activity.findViewById(R.id.nextTextView).performClick();
        line = logged(mark, "GET api.tvapp.example/mandroid/user/captcha?");
        assertTrue(line, line.contains("captcha=123456") && line.contains("act=retrievepassword"));
        String checkFailure = activity.getString(R.string.account_register_error_message6);
        waitFor("the code check's failure", () -> checkFailure.equals(toast()));
        controller.pause().stop().destroy();
    }

    @Test
    public void newPasswordIsCheckedThenReachesTheAccountHost() {
        UserInfo request = new UserInfo();
        request.loginPhone = "13800000001";
        request.action = "retrievepassword";
        request.captcha = "123456";
        Intent intent = new Intent().putExtra("userInfo", request);
        ActivityController<NewPasswordActivity> controller =
                Robolectric.buildActivity(NewPasswordActivity.class, intent).setup();
        NewPasswordActivity activity = controller.get();
        EditText password = (EditText) activity.findViewById(R.id.newPasswordEditText);
        long mark = logMark();
        password.setText("12345");
        activity.findViewById(R.id.confirmTextView).performClick();
        assertEquals(activity.getString(R.string.account_psw_tip), toast());
        nothingSent(mark);

        password.setText("new-secret");
        activity.findViewById(R.id.confirmTextView).performClick();
        String line = logged(mark, "GET api.tvapp.example/mandroid/user/retrievepasswd?");
        assertTrue(line, line.contains("captcha=123456"));
        String failure = activity.getString(R.string.without_network);
        waitFor("the failure message", () -> failure.equals(toast()));
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
