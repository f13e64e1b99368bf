/*
 * Hosts the app's three main tabs in a FragmentTabHost, builds a custom indicator for each tab,
 * and keeps per-tab argument bundles inside a saved-state bundle. On creation it starts the push
 * service when the settings allow it, requests cloud configuration, checks for upgrades and routes
 * any push message in the launching intent; onNewIntent does the same for later intents. Back
 * presses go through a ClickThrottle, and key events go to the recommend fragment first while tab
 * 0 is selected. Fragments are found by their tab title, which also serves as the tab tag.
 */
package com.qihoo.baodian;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.channel.RecommendFragment;
import com.qihoo.baodian.channel.UserCenterFragment;
import com.qihoo.baodian.channel.VideoCommunityFragment;
import com.qihoo.baodian.image2.CloudConfigTask;
import com.qihoo.baodian.player.ClickThrottle;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.search.PushMessage;
import com.qihoo.baodian.services.PushService;
import com.qihoo.baodian.upgrade.UpgradeManager;
import com.qihoo.baodian.widget.LazyTextView;
import com.qihoo.baodian.widget.Rotate3DImageView;
import com.qihoo.settings.SettingsStore;
import com.qihoo.util.UrlRouter;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class MainActivity extends BaseActionBarActivity implements TabHost.OnTabChangeListener {
    FragmentTabHost tabHost;
    String[] tabTitles = null;
    /**
     * Indexed in step with tabIcons and the main_tab_title string array: tab i uses
     * tabFragments[i], tabIcons[i] and tabTitles[i].
     */
    private Class<?>[] tabFragments = new Class<?>[]{
            RecommendFragment.class, VideoCommunityFragment.class, UserCenterFragment.class
    };
    private int[] tabIcons = new int[]{
            R.drawable.main_tab_recommend_selector, R.drawable.main_tab_video_community_selector,
            R.drawable.main_tab_mine_selector
    };

    /**
     * Holds one argument bundle per tab, keyed by tab title; it is read from the saved instance
     * state under this class's simple name.
     */
    private Bundle savedState;
    /**
     * Only assigned for tab index 1, so it stays null until setupTabs has run.
     */
    private ImageView redDotView;

    /**
     * Given two actions, a toast asking for another press and the real back handling.
     * MainActivity.super is needed because a plain super inside the anonymous Runnable would refer
     * to Object, and it skips this class's override, which would only call trigger again.
     */
    private ClickThrottle exitHandler = new ClickThrottle(new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getApplicationContext(), getString(R.string.press_again_will_exit), Toast.LENGTH_SHORT).show();
        }
    }, new Runnable() {
        @Override
        public void run() {
            MainActivity.super.onBackPressed();
        }
    });

    private void handlePushIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Serializable serializable = extras.getSerializable("push");
                // The instanceof check also rules out null; the open event is logged even when the
                // message has no uri to route.
                if (serializable != null && serializable instanceof PushMessage) {
                    PushMessage pushMessage = (PushMessage) serializable;
                    MobclickAgent.onEvent(AppContext.getContext(), "pushOpen");
                    if (!TextUtils.isEmpty(pushMessage.uri)) {
                        UrlRouter.openPage(this, pushMessage.uri);
                    }
                }
            }

        }
    }

    private void setupTabs() {
        tabTitles = getResources().getStringArray(R.array.main_tab_title);
        tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        // Fragments are placed into the R.id.realtabcontent container through the support fragment
        // manager.
        tabHost.setup(this.getApplicationContext(), getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);
        tabHost.setOnTabChangedListener(this);

        for (int i = 0, len = tabFragments.length; i < len; i++) {
            View tabView = null;
            if (tabTitles != null && tabTitles.length > i) {
                tabView = LayoutInflater.from(this).inflate(R.layout.layout_main_tab_item, null);
                LazyTextView tabTitle = (LazyTextView) tabView.findViewById(R.id.tabNameTextView);
                Rotate3DImageView tabIcon = (Rotate3DImageView) tabView.findViewById(R.id.tabIconImageView);
                if (i == 1) {
                    redDotView = (ImageView) tabView.findViewById(R.id.tabRedDotImageView);
                }

                Drawable tabDrawable = this.getResources().getDrawable(tabIcons[i]);

                if (tabTitle != null) {
                    tabTitle.setText(tabTitles[i]);
                }
                if (tabIcon != null) {
                    tabIcon.setLazyText(tabTitle);
                    tabIcon.setImageDrawable(tabDrawable);
                }

                // The tag stores the tab index that the touch listener reads back.
                tabView.setTag(i);
                tabView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Integer tabIndex = (Integer) v.getTag();
                        if (tabIndex != null) {
                            // Touching the tab that is already selected calls onTabReselected on
                            // its fragment. Returning false lets the tab host still handle the touch.
                            if (event.getAction() == MotionEvent.ACTION_UP
                                    && tabIndex.intValue() == tabHost.getCurrentTab()) {
                                // Only tabs 0 and 1 react to a repeated tap. The lookup finds the
                                // fragment by the title passed to newTabSpec, which is also the
                                // tag the tab host gives the fragment.
                                if (tabIndex.intValue() == 0) {
                                    ((RecommendFragment) getSupportFragmentManager()
                                            .findFragmentByTag(tabTitles[0])).onTabReselected();
                                } else if (tabIndex.intValue() == 1) {
                                    ((VideoCommunityFragment) getSupportFragmentManager()
                                            .findFragmentByTag(tabTitles[1])).onTabReselected();
                                }
                            }
                        }
                        return false;
                    }
                });
            }

            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(tabView);
            if (tabSpec == null) {
                continue;
            }
            // When there is a saved bundle for the tab it is reused; otherwise a new one is
            // created and stored in savedState, so the same Bundle object is both the tab's
            // arguments and its saved entry.
            Bundle bundle = savedState != null ? savedState.getBundle(tabTitles[i]) : null;
            if (bundle == null) {
                bundle = new Bundle();
            }

            if (savedState != null) {
                savedState.putBundle(tabTitles[i], bundle);
            }

            // Each fragment gets its tab title under "title".
            bundle.putString("title", tabTitles[i]);
            tabHost.addTab(tabSpec, tabFragments[i], bundle);
        }

        if (tabHost.getTabWidget() != null) {
            tabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.tab_host_bg));
        }
    }

    /**
     * 隐藏tab
     */
    public final void hideTabs() {
        tabHost.setVisibility(View.GONE);
    }

    /**
     * 显示tab
     */
    public final void showTabs() {
        tabHost.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    public void onBackPressed() {
        exitHandler.trigger();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_main);

        // The tab bundles are nested under "MainActivity", the simple class name.
        if (savedInstanceState != null) {
            savedState = savedInstanceState.getBundle(this.getClass().getSimpleName());
        }

        if (savedState == null) {
            savedState = new Bundle();
        }

        // Must run after savedState is set, since setupTabs reads and writes it.
        setupTabs();

        BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
        new StringBuilder("startPushService() settings.videoPush: ").append(settings.videoPush);
        // The push service is started only when the videoPush setting is on; this method never
        // stops it.
        if (settings.videoPush) {
            startService(new Intent(this, PushService.class));
        }

        new CloudConfigTask().request();

        UpgradeManager upgrade = new UpgradeManager(this);
        upgrade.checkUpgrade(true);

        // Handles a push message that launched the activity; onNewIntent handles pushes that
        // arrive while it is already running.
        if (this.getIntent() != null) {
            handlePushIntent(this.getIntent());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the recommend tab is showing, its fragment sees key presses first, and returning
        // true means it consumed the key.
        if (tabHost.getCurrentTab() == 0) {
            RecommendFragment fragment = (RecommendFragment) getSupportFragmentManager()
                    .findFragmentByTag(tabTitles[0]);
            if (fragment.dispatchKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // must store the new intent, otherwise getIntent() will return the old one
        setIntent(intent);

        handlePushIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The tab widget is disabled between onPause and onResume, so tab taps cannot switch
        // fragments while the activity is not in the foreground.
        if (tabHost.getTabWidget() != null) {
            tabHost.getTabWidget().setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tabHost.getTabWidget() != null) {
            tabHost.getTabWidget().setEnabled(true);
        }
    }

}
