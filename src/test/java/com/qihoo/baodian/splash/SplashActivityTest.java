package com.qihoo.baodian.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.StubServer;
import com.qihoo.baodian.channel.RecommendFragment;
import com.qihoo.baodian.channel.UserCenterFragment;
import com.qihoo.baodian.channel.VideoCommunityFragment;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.services.PushService;
import com.qihoo.baodian.widget.LazyTextView;
import com.qihoo.baodian.widget.Rotate3DImageView;
import com.qihoo.settings.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher: splash, its ad for the next start, the shortcut on first start, hand-over to the tabs. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void noCachedAd() {
        app = RuntimeEnvironment.getApplication();
        File[] files = new File(SplashFileStore.getInstance(app).dir).listFiles();
        for (File file : files != null ? files : new File[0]) {
            file.delete();
        }
        SplashConfigCache.getInstance(app).saveConfig(new SplashAdList());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tabs(View view, List<String> titles) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            LazyTextView title = (LazyTextView) group.findViewById(R.id.tabNameTextView);
            if (title != null && group.findViewById(R.id.tabIconImageView) instanceof Rotate3DImageView
                    && title.getParent() == group) {
                assertNotNull(((ImageView) group.findViewById(R.id.tabIconImageView)).getDrawable());
                titles.add(title.getText().toString());
                return;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                tabs(group.getChildAt(i), titles);
            }
        }
    }

    @Test
    public void countdownHandsOverToTheThreeTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("2", ((TextView) splash.findViewById(R.id.tv_timer)).getText().toString());
        idle(1000);
        assertFalse(splash.isFinishing());
        idle(1000);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        String[] titles = main.getResources().getStringArray(R.array.main_tab_title);
        List<String> shown = new ArrayList<String>();
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs(tabHost, shown);
        assertEquals(Arrays.asList(titles), shown);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(titles[0]) instanceof RecommendFragment);
        tabHost.setCurrentTab(1);
        idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(titles[1]) instanceof VideoCommunityFragment);
        tabHost.setCurrentTab(2);
        idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(titles[2]) instanceof UserCenterFragment);
        // video push is on by default
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backDuringTheCountdownLeavesWithoutTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(3000);
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstStartAsksTheLauncherForAShortcutOnlyOnce() {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "org.example.home";
        home.activityInfo.name = "org.example.home.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent shortcut = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent;
            }
        }
        assertNotNull(shortcut);
        assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());

        // the next process reads the settings back
        SettingsStore.getInstance().init(app, BDSettings.class);
        assertFalse(((BDSettings) SettingsStore.getBaseObject()).isFirstStart);
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()));
        }
    }

    @Test
    public void adFetchedAtOneStartShowsAtTheNextWithItsTitlesAndLink() throws Exception {
        StubServer.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        File dir = new File(SplashFileStore.getInstance(app).dir);
        long end = System.currentTimeMillis() + 20000;
        while (dir.list().length < 2 || SplashConfigCache.getInstance(app).loadConfig().adInfos.isEmpty()) {
            assertTrue("the ads were not fetched", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle(10);
        }

        SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Winter sounds", ((TextView) next.findViewById(R.id.mainTitle)).getText().toString());
        assertEquals("Street music all week", ((TextView) next.findViewById(R.id.subTitle)).getText().toString());
        assertEquals(View.VISIBLE, next.findViewById(R.id.logo_id).getVisibility());
        assertTrue(((ImageView) next.findViewById(R.id.mainView)).getDrawable() instanceof BitmapDrawable);
        // an ad without its own fingerprint shows no countdown; it lasts its 3 seconds
        assertEquals(View.GONE, next.findViewById(R.id.tv_timer).getVisibility());
        idle(2000);
        assertFalse(next.isFinishing());

        // a tap opens the main screen, then the ad's page on top of it (newest first here)
        next.findViewById(R.id.mainView).performClick();
        assertEquals("baodian://detail?id=v102&cat=1&startfrom=inside",
                shadowOf(next).getNextStartedActivity().getData().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
