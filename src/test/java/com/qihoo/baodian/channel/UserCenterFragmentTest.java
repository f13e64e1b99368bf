package com.qihoo.baodian.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.qihoo.baodian.CircleTests;
import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.application.HostStorageApplication;
import com.qihoo.baodian.account.LoginActivity;
import com.qihoo.baodian.account.UserEditActivity;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.search.StorageDirs;
import com.qihoo.baodian.search.UserCenter;
import com.qihoo.settings.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The mine tab: its rows, the header (sign in or edit), the signed-in counters, the upgrade check by hand. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    private Application app;
    private MainActivity main;

    public interface Check {
        boolean done();
    }

    public static void await(String what, Check check) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!check.done()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row whose title is the string res; its summary is the row's subTitleTextView. */
    private View row(int title) {
        return (View) find(main.getWindow().getDecorView(), app.getString(title)).getParent();
    }

    private String summary(int title) {
        return ((TextView) row(title).findViewById(R.id.subTitleTextView)).getText().toString();
    }

    @Before
    public void mineTab() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @After
    public void signOut() {
        CircleTests.signOut();
    }

    @Test
    public void signedOutCounterRowOpensLogin() {
        assertTrue(find(main.getWindow().getDecorView(), app.getString(R.string.mine_sign_in)).isShown());
        row(R.string.mine_follow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.user_info_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        row(R.string.mine_settings).performClick();
        assertEquals("com.qihoo.baodian.SettingsActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInHeaderAndCountersFromTheServer() throws Exception {
        CircleTests.signIn();
        await("the counters", () -> !summary(R.string.mine_videos).isEmpty());
        assertTrue(Integer.parseInt(summary(R.string.mine_videos)) >= 3);
        assertEquals(UserCenter.getInstance().getNumbers().videoNum, Integer.parseInt(summary(R.string.mine_videos)));
        assertEquals("", summary(R.string.mine_follow));
        assertTrue(find(main.getWindow().getDecorView(), "Lin").isShown());
        main.findViewById(R.id.user_info_layout).performClick();
        assertEquals(UserEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(R.string.mine_follow).performClick();
        assertEquals("com.qihoo.baodian.FollowActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private Dialog upgradeDialog() throws InterruptedException {
        ShadowDialog.reset();
        row(R.string.mine_check_upgrade).performClick();
        await("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof com.qihoo.baodian.upgrade.UpdateDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void upgradeByHandOffersTheNewVersionAndLaterSnoozesADay() throws Exception {
        Dialog dialog = upgradeDialog();
        assertEquals(app.getString(R.string.app_upgrade), ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Version 1.1.0, size 200K", ((TextView) dialog.findViewById(R.id.content_title)).getText().toString());
        assertEquals("Faster home feed.\nComments load as you scroll.",
                ((TextView) dialog.findViewById(R.id.content_desc)).getText().toString());

        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
        assertEquals(2, settings.notUpgradeVersion);
        assertTrue(settings.notUpgradeTime > System.currentTimeMillis() + 23 * 3600 * 1000L);
        assertTrue(settings.isUpgrade);
        // the row now marks the new version
        assertTrue(((TextView) row(R.string.mine_check_upgrade).findViewById(R.id.subTitleTextView)).getCompoundDrawables()[2] != null);
    }

    @Test
    @Config(application = HostStorageApplication.class)
    public void upgradeDownloadsTheNewVersionIntoTheApkCache() throws Exception {
        upgradeDialog().findViewById(R.id.ok_btn).performClick();
        // on a mobile network the download asks first
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.net_tips), ((TextView) confirm.findViewById(R.id.title_text)).getText().toString());
        confirm.findViewById(R.id.ok_btn).performClick();

        // the archive lands in the APK cache dir; its install intent goes to the context the
        // download manager singleton kept (the first test's under Robolectric), so the archive
        // is checked as the install step checks it
        final File apk = new File(StorageDirs.getInstance().getApkCacheDir(), "360Video2.apk");
        await("the download", () -> apk.exists() && app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0) != null);
        PackageInfo archive = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertEquals(app.getPackageName(), archive.packageName);
        assertEquals(2, archive.versionCode);
    }
}
