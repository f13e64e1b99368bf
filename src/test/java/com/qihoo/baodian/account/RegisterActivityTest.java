package com.qihoo.baodian.account;

import static com.qihoo.baodian.account.AccountTestSupport.logMark;
import static com.qihoo.baodian.account.AccountTestSupport.logged;
import static com.qihoo.baodian.account.AccountTestSupport.nothingSent;
import static com.qihoo.baodian.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Registration: input rules, the SMS code request with its countdown, the register request. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity activity;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        activity = controller.get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String clickCode() {
        activity.findViewById(R.id.getVerifyCodeTextView).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void badPhoneOrPasswordIsRefusedBeforeAnyRequest() {
        open();
        long mark = logMark();
        assertEquals(activity.getString(R.string.phone_isnull), clickCode());
        type(R.id.phoneNumberEditText, "1380000000");
        assertEquals(activity.getString(R.string.phone_invaild), clickCode());
        type(R.id.phoneNumberEditText, "13800000009");
        String rule = activity.getString(R.string.account_psw_tip);
        for (String password : new String[] {"", "abc12", "abc 12!", "abcdefghij123456789"}) {
            type(R.id.passwordEditText, password);
            assertEquals(password, rule, clickCode());
        }
        nothingSent(mark);
    }

    /** The button counts down at once; the rejected reply ends it with the failure message. */
    @Test
    public void codeRequestReachesTheAccountHostAndItsFailureResetsTheButton() {
        open();
        type(R.id.phoneNumberEditText, "13800000009");
        type(R.id.passwordEditText, "abc12!");
        long mark = logMark();
        clickCode();
        TextView button = (TextView) activity.findViewById(R.id.getVerifyCodeTextView);
        assertFalse(button.isEnabled());
        String idle = button.getText().toString();
        for (int i = 0; i < 50 && idle.equals(button.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(activity.getString(R.string.wait_second, 60), button.getText().toString());

        String line = logged(mark, "GET api.tvapp.example/mandroid/user/getcaptcha?");
        assertTrue(line, line.contains("act=register"));
        String failure = activity.getString(R.string.account_register_error_message4);
        waitFor("the failure message", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.get_verify_code), button.getText().toString());
    }

    @Test
    public void registerNeedsThePrivacyBoxAndACodeThenReachesTheAccountHost() {
        open();
        TextView register = (TextView) activity.findViewById(R.id.loginTextView);
        assertFalse(register.isEnabled());
        ((CheckBox) activity.findViewById(R.id.privacyCheckBox)).setChecked(true);
        assertTrue(register.isEnabled());

        type(R.id.phoneNumberEditText, "13800000009");
        type(R.id.passwordEditText, "abc12!");
        long mark = logMark();
        register.performClick();
        assertEquals(activity.getString(R.string.verifycode_isnull), ShadowToast.getTextOfLatestToast());
        nothingSent(mark);

        type(R.id.verifyCodeEditText, "123456");
        register.performClick();
        String line = logged(mark, "GET api.tvapp.example/mandroid/user/register?");
        assertTrue(line, line.contains("captcha=123456"));
        String failure = activity.getString(R.string.without_network);
        waitFor("the failure message", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
