package com.qihoo.baodian;

import android.content.DialogInterface;

final class SettingsActivity$1 implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    SettingsActivity$1(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts the cache clear. Cancelling or dismissing the dialog
        // does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            new SettingsActivity$2(this.activity).executeTask(new Void[0]);
        }

    }
}
