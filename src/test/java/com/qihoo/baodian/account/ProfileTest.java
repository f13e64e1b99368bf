package com.qihoo.baodian.account;

import static com.qihoo.baodian.account.AccountTestSupport.logMark;
import static com.qihoo.baodian.account.AccountTestSupport.logged;
import static com.qihoo.baodian.account.AccountTestSupport.profile;
import static com.qihoo.baodian.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.login.AuthManager;
import com.qihoo.m.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The profile editor with the signed-in state seeded (a sign-in never succeeds here): each change
 * goes to the account host under the stored session, and sign-out ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Application app;
    private UserInfo user;
    private String session;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = AccountTestSupport.signIn(app);
        session = AuthManager.getInstance().getAccessTokenValue(app);
    }

    @After
    public void signOut() {
        LoginManager.getInstance().clearLogin(app);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void rejected(Activity activity) {
        String failure = activity.getString(R.string.without_network);
        waitFor("the failure message", () -> failure.equals(toast()));
    }

    @Test
    public void editorShowsTheSignedInUser() {
        UserEditActivity activity = Robolectric.buildActivity(UserEditActivity.class).setup().get();
        assertEquals(user.nickname, ((TextView) activity.findViewById(R.id.nickNameTextView)).getText().toString());
        assertEquals("13800000001", ((TextView) activity.findViewById(R.id.loginAccountTextView)).getText().toString());
        assertEquals(user.signature.isEmpty() ? activity.getString(R.string.signature_empty) : user.signature,
                ((TextView) activity.findViewById(R.id.descTextView)).getText().toString());

        activity.findViewById(R.id.nicknamelinearLayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeNickNameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void nicknameChangeReachesTheAccountHost() throws Exception {
        ActivityController<ChangeNickNameActivity> controller =
                Robolectric.buildActivity(ChangeNickNameActivity.class).setup();
        ChangeNickNameActivity activity = controller.get();
        EditText nickname = (EditText) activity.findViewById(R.id.nicknameEditText);
        assertEquals(user.nickname, nickname.getText().toString());
        nickname.setText("L");
        activity.findViewById(R.id.confirmTextView).performClick();
        assertEquals(activity.getString(R.string.nickname_input_tip), toast());

        nickname.setText("  Lin Lin ");
        activity.findViewById(R.id.confirmTextView).performClick();
        rejected(activity);
        assertEquals("Lin Lin", profile(session).getString("nickname"));
        controller.pause().stop().destroy();
    }

    @Test
    public void signatureChangeReachesTheAccountHost() throws Exception {
        ActivityController<UserSignatureActivity> controller =
                Robolectric.buildActivity(UserSignatureActivity.class).setup();
        UserSignatureActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.user_signature_edit)).setText("Films her cat.");
        activity.findViewById(R.id.user_signature_submit_text).performClick();
        rejected(activity);
        assertEquals("Films her cat.", profile(session).getString("spec_sign"));
        controller.pause().stop().destroy();
    }

    @Test
    public void passwordChangeReachesTheAccountHost() {
        ActivityController<ChangePasswordActivity> controller =
                Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ChangePasswordActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.oldPasswordEditText)).setText("secret");
        ((EditText) activity.findViewById(R.id.newPasswordEditText)).setText("secret2!");
        long mark = logMark();
        activity.findViewById(R.id.confirmTextView).performClick();
        String line = logged(mark, "GET api.tvapp.example/mandroid/user/resetpasswd?");
        assertTrue(line, line.contains("fquc=" + session));
        rejected(activity);
        controller.pause().stop().destroy();
    }

    /** The cropped avatar comes back to the editor, which uploads it as the stored user's. */
    @Test
    public void croppedAvatarIsUploadedToTheAccountHost() throws Exception {
        ActivityController<UserEditActivity> controller = Robolectric.buildActivity(UserEditActivity.class).setup();
        UserEditActivity activity = controller.get();
        File crop = File.createTempFile("corp", ".jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(crop.toPath(), jpeg);
        activity.findViewById(R.id.changeheaderlinearLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pickphoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        activity.onActivityResult(1003, Activity.RESULT_OK, new Intent().putExtra("crop_image_path", crop.getAbsolutePath()));
        rejected(activity);
        assertArrayEquals(jpeg, AccountTestSupport.fetch("http://i1.imgcdn.example/head/" + user.userId + ".png"));
        controller.pause().stop().destroy();
    }

    @Test
    public void cropScreenReturnsTheClippedImage() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("extra_image_path", photo.getAbsolutePath());
        AccountCropAvatarActivity activity =
                Robolectric.buildActivity(AccountCropAvatarActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_rotate).performClick();
        activity.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File crop = new File(shadowOf(activity).getResultIntent().getStringExtra("crop_image_path"));
        assertTrue(crop.length() > 0);
    }

    @Test
    public void signOutClearsTheStateAndEndsTheSession() throws Exception {
        MainActivity main = AccountTestSupport.mineTab();
        TextView name = (TextView) main.findViewById(R.id.user_name);
        assertEquals(user.nickname, name.getText().toString());
        main.findViewById(R.id.user_info_layout).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(UserEditActivity.class.getName(), edit.getComponent().getClassName());

        UserEditActivity activity = Robolectric.buildActivity(UserEditActivity.class, edit).setup().get();
        activity.findViewById(R.id.logoutTextView).performClick();
        assertEquals(View.GONE, name.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_login).getVisibility());
        assertTrue(activity.isFinishing());
        assertFalse(LoginManager.getInstance().hasUserInfo());
        assertNull(LoginManager.getInstance().getUserInfo());
        assertNull(LoginManager.getAccessToken());
        waitFor("the session to end", () -> {
            try {
                return AccountTestSupport.account("user/info?fquc=" + session).getInt("error") != 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
