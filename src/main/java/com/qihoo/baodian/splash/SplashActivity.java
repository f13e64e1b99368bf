/*
 * Concrete splash screen: on first start it checks the launcher for an existing shortcut and, if
 * none is found, broadcasts an install request pointing back at itself. The inherited countdown is
 * restarted on every resume and paused on every pause. openMainActivity starts MainActivity and
 * finishes.
 */
package com.qihoo.baodian.splash;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.qihoo.baodian.MainActivity;
import com.qihoo.baodian.R;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.settings.SettingsStore;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页
 */
public class SplashActivity extends SplashBaseActivity {

    /**
     * 判断桌面上是否已有本应用的快捷方式
     *
     * @return true代表已有或无法判断，false代表没有
     */
    private boolean hasShortcut() {
        // Stays true when the default launcher provider returns matching rows.
        boolean shortcutExists = true;
        String launcherPackageName = null;
        String appName = getString(R.string.app_name);
        try {
            Uri uri = null;
            // Picks the default launcher's favorites provider by platform version and looks for
            // rows whose title equals the trimmed app name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
            } else {
                uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
            }

            Cursor cursor = getContentResolver().query(uri,
                    null, "title=?",
                    new String[]{appName.trim()}, null);
            // An empty result means no shortcut; a null cursor means that provider was not
            // available, so the home activity is resolved instead.
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return false;
                }
                cursor.close();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
                // A home entry from the "android" package is not taken as a launcher, leaving
                // launcherPackageName null.
                if (resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android")) {
                    launcherPackageName = resolveInfo.activityInfo.packageName;
                }

                if (launcherPackageName != null) {
                    if (launcherPackageName.equalsIgnoreCase("com.huawei.launcher3") ||
                            launcherPackageName.equalsIgnoreCase("com.huaqin.launcherEx") ||
                            launcherPackageName.equalsIgnoreCase("com.qihoo360.launcher") ||
                            launcherPackageName.equalsIgnoreCase("com.sec.android.app.launcher") ||
                            launcherPackageName.equalsIgnoreCase("com.htc.launcher") ||
                            launcherPackageName.equalsIgnoreCase("com.gionee.launcher")) {
                        // For the listed launchers the provider authority is the package name plus
                        // ".settings", queried by the same title; a match returns true, otherwise
                        // the checks below return false for them.
                        String uriPackageStr = "content://" + launcherPackageName + ".settings/favorites?notify=true";
                        Uri specialUri = Uri.parse(uriPackageStr);
                        Cursor specialCursor = getContentResolver().query(specialUri, null, "title=?",
                                new String[]{appName.trim()}, null);
                        if (specialCursor != null && specialCursor.getCount() > 0) {
                            specialCursor.close();
                            return true;
                        }

                        if (specialCursor != null) {
                            specialCursor.close();
                        }
                    }
                }

                // 以下桌面默认视为已有快捷方式
                if ("com.miui.home".equals(launcherPackageName) ||
                        "com.yulong.android.launcher3".equals(launcherPackageName) ||
                        "com.huawei.android.internal.app".equals(launcherPackageName)) {
                    shortcutExists = true;
                } else {
                    // Any other launcher, including none identified, counts as lacking the
                    // shortcut, so one will be requested.
                    shortcutExists = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures, such as a provider refusing the query, count as an existing shortcut so
            // none is requested.
            shortcutExists = true;
        }

        return shortcutExists;
    }

    @Override
    public final void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this,
                MainActivity.class);
        startActivity(intent);
        getClass().toString();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;

        MobclickAgent.onEvent(getApplicationContext(), "SplashPage");
        // Removes the "aWakeService" preference on every launch, committed synchronously.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().remove("aWakeService").commit();
        long time = System.currentTimeMillis();
        BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
        // isFirstStart is cleared only inside this branch, so when a shortcut is detected the flag
        // stays set and the check repeats on later launches.
        if (settings.isFirstStart && !hasShortcut()) {
            Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // Asks the launcher not to add a second copy if it already has one.
            shortCutIntent.putExtra("duplicate", false);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

            Intent splashIntent = new Intent();
            splashIntent.setAction(Intent.ACTION_MAIN);
            splashIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut opens this splash activity as a launcher entry, so it goes through the
            // same startup path as the app icon.
            splashIntent.setClassName(this, SplashActivity.class.getName());
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, splashIntent);

            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher));
            sendBroadcast(shortCutIntent);
            settings.isFirstStart = false;
            settings.sync();
        }
        new StringBuilder("createShortCut() time: ").append(System.currentTimeMillis() - time);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending tick freezes the countdown while hidden; onResume calls
        // startCountdown, which continues from the remaining durations instead of resetting them.
        if (countdownHandler != null) {
            countdownHandler.removeMessages(countdownMsgWhat);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCountdown();
    }
}
