/*
 * Shows the settings screen as a list built from the R.xml.settings resource, with this activity
 * acting as both the adapter's action listener and its check-state provider. Check states are read
 * from and written to the shared BDSettings object from SettingsStore. Toggling item 2 stores the
 * video-push flag and starts or stops PushService to match it. Clicking item 3 asks for
 * confirmation, then clears the cache on a background task and reports the outcome in a toast.
 */
package com.qihoo.baodian;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cache.core.CacheManager;
import com.qihoo.baodian.adapter.SettingsPreferenceAdapter;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.image.ServiceUtil;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.services.PushService;
import com.qihoo.baodian.widget.ConfirmDialog;
import com.qihoo.http.CompatAsyncTask;
import com.qihoo.preference.OnPreferenceActionListener;
import com.qihoo.preference.PreferenceAdapter;
import com.qihoo.preference.PreferenceStateProvider;
import com.qihoo.settings.SettingsStore;

public class SettingsActivity extends ActionBarTitleActivity implements OnPreferenceActionListener, PreferenceStateProvider {
    private ListView listView = null;
    private PreferenceAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setLeftButtonBackIcon();

        setTitle(getTitle());
        listView = (ListView)findViewById(R.id.settinglistview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new SettingsPreferenceAdapter(getResources(), R.xml.settings);
        // The activity receives the adapter's item actions and answers its isItemChecked queries;
        // both are set before the list is given the adapter.
        adapter.setListener(this);
        adapter.setStateProvider(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every row on each resume so check states are read again from the settings
        // object.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemChecked(int itemId, boolean checked) {
        StringBuilder stringBuilder;
        BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
        switch (itemId) {
            case 2:
                settings.videoPush = checked;
                // After syncing, the service is brought in line with the stored flag. It is
                // started only when push is on and it is not running, and stopped only when push
                // is off and it is running; the other two combinations do nothing.
                settings.sync();
                boolean pushResult = settings.videoPush;
                boolean isServiceRunning = ServiceUtil.isServiceRunning(this, PushService.class.getName());
                stringBuilder = new StringBuilder("startOrStopPushSevrice isOpenService: ").append(pushResult);
                stringBuilder.append(", isRunning: ").append(isServiceRunning);
                if (pushResult) {
                    if (!isServiceRunning) {
                        startService(new Intent(this, PushService.class));
                    }
                } else if (isServiceRunning) {
                    stopService(new Intent(this, PushService.class));
                }

                break;
            // Item 1 and any unknown id change nothing here.
            case 1:
            default:
                break;
        }
    }

    @Override
    public final boolean isItemChecked(int itemId) {
        // Defaults to unchecked; only item 2 is backed by a stored flag.
        boolean checked = false;
        BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
        switch (itemId) {
            case 2:
                checked = settings.videoPush;
                break;
            case 1:
            default:
                break;
        }
        return checked;
    }

    @Override
    public final boolean onItemClick(View itemView, int itemId) {
        // Returns true for ids 1, 2 and 3 and false for any other id.
        boolean handled = true;
        switch (itemId) {
            case 3:
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getString(R.string.setting_clean_cache_confirm));
            dialog.setContent(getString(R.string.setting_clean_cache_title));
            dialog.setOkText(getString(R.string.setting_clean_cache_confirm));
            dialog.setClickListener(new ClearCacheConfirmListener(this));
            dialog.setCancelable(true);
            dialog.show();
            break;
            case 1:
            case 2:
            // Items 1 and 2 flip the checkbox inside the clicked row. A row without
            // R.id.statusCheckBox is left as it is but still counts as handled.
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.statusCheckBox);
            if (checkBox != null) {
                checkBox.setChecked(!checkBox.isChecked());
            }
            break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public final boolean interceptSummary(TextView summary, int itemId) {
        // Always returns false, so no summary is taken over here.
        return false;
    }

    static final class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
        final SettingsActivity activity;

        ClearCacheConfirmListener(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // Only the positive button starts the clear; cancelling or dismissing the dialog does
            // nothing.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                new ClearCacheTask(this.activity).executeTask(new Void[0]);
            }

        }
    }

    /**
     * Runs clearCache in doInBackground and turns its Boolean into a toast in onPostExecute,
     * keeping the activity to show it on.
     */
    static final class ClearCacheTask extends CompatAsyncTask {
        final SettingsActivity activity;

        ClearCacheTask(SettingsActivity settingsActivity) {
            this.activity = settingsActivity;
        }

        /**
         * Returns true when clear() returns normally; any exception is printed and yields false.
         */
        private static Boolean clearCache() {
            boolean cleared = false;
            try {
                CacheManager.getInstance(BDApplication.getContext()).clear();
                cleared = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return Boolean.valueOf(cleared);
        }

        @Override
        protected final Object doInBackground(Object[] arrayOfObject) {
            return clearCache();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result is the non-null Boolean from clearCache: true picks the success string,
            // false picks the failed one.
            Boolean bool = (Boolean)result;
            Toast.makeText(this.activity, bool.booleanValue() ? R.string.setting_clean_cache_success : R.string.setting_clean_cache_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
