package com.qihoo.baodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qihoo.baodian.channel.UserCenterFragmentTest;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.services.PushService;
import com.qihoo.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Settings: the push switch drives the push service and is kept; clearing the cache asks first. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private View row(SettingsActivity activity, int title) {
        shadowOf(Looper.getMainLooper()).idle();
        return (View) UserCenterFragmentTest.find(activity.getWindow().getDecorView(), app.getString(title)).getParent();
    }

    private void pushServiceRuns(boolean runs) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
        if (runs) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, PushService.class);
            services.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    @Test
    public void pushSwitchStopsAndStartsThePushServiceAndIsKept() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View push = row(settings, R.string.mine_video_push);
        CheckBox box = (CheckBox) push.findViewById(R.id.statusCheckBox);
        assertTrue(box.isChecked());

        pushServiceRuns(true);
        push.performClick();
        assertFalse(box.isChecked());
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        SettingsStore.getInstance().init(app, BDSettings.class);
        assertFalse(((BDSettings) SettingsStore.getBaseObject()).videoPush);

        pushServiceRuns(false);
        shadowOf(app).clearStartedServices();
        push.performClick();
        assertTrue(box.isChecked());
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(((BDSettings) SettingsStore.getBaseObject()).videoPush);
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCacheDirectory() throws Exception {
        File cached = new File(app.getCacheDir(), "images/cover.png");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        row(settings, R.string.mine_clear_cache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.setting_clean_cache_confirm),
                ((TextView) confirm.findViewById(R.id.title_text)).getText().toString());
        assertTrue(cached.exists());
        confirm.findViewById(R.id.ok_btn).performClick();

        UserCenterFragmentTest.await("the cache cleared",
                () -> app.getString(R.string.setting_clean_cache_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.emptyList(), java.util.Arrays.asList(app.getCacheDir().list()));
    }
}
