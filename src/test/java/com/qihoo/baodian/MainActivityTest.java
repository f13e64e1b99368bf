package com.qihoo.baodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.qihoo.baodian.adapter.FragmentPagerListAdapter;
import com.qihoo.baodian.channel.UserCenterFragmentTest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The back key leaves the main screen only when pressed twice within 1.5 seconds. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backTwiceLeaves() throws InterruptedException {
        // as after a tap: no view holds the key focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.press_again_will_exit), ShadowToast.getTextOfLatestToast());

        // a second press after the window is a first press again
        Thread.sleep(1600);
        ShadowToast.reset();
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.press_again_will_exit), ShadowToast.getTextOfLatestToast());

        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tapOnTheShownTabRefreshesItsChannel() throws Exception {
        StubServer.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserCenterFragmentTest.await("the feed", () -> {
            ListView feed = (ListView) main.findViewById(R.id.channelListView);
            return feed != null && feed.getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount();
        });
        // also once the pager has built the channel's page again after a trip to a far channel
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // a pull-refresh puts the new videos on top with a "new videos" tip
        final View tip = ((FragmentPagerListAdapter) pager.getAdapter()).getItem(0).getView()
                .findViewById(R.id.refresh_tip);
        assertFalse(tip.isShown());

        View tab = (View) UserCenterFragmentTest.find(main.findViewById(android.R.id.tabhost),
                main.getResources().getStringArray(R.array.main_tab_title)[0]).getParent();
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        UserCenterFragmentTest.await("the refreshed feed", () -> tip.isShown());
    }
}
