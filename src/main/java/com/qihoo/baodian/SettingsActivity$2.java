package com.qihoo.baodian;

import android.widget.Toast;

import com.cache.core.CacheManager;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.http.CompatAsyncTask;

final class SettingsActivity$2 extends CompatAsyncTask {
    final SettingsActivity activity;

    SettingsActivity$2(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    /**
     * Runs off the main thread. Any exception from clear() is caught and reported as false, so the
     * result is never null.
     */
    private static Boolean clearCache() {
        boolean z = false;
        try {
            CacheManager.getInstance(BDApplication.getAppContext()).clear();
            z = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return Boolean.valueOf(z);
    }

    @Override
    protected final Object doInBackground(Object[] arrayOfObject) {
        return clearCache();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bool = (Boolean)result;
        // The toast reports success only if clear() returned without throwing.
        Toast.makeText(this.activity, bool.booleanValue() ? R.string.setting_clean_cache_success : R.string.setting_clean_cache_failed, 0).show();
    }
}
