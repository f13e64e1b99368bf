/*
 * Shows a non-cancellable progress dialog while a mandatory upgrade downloads, then ends the
 * activity on success or reports a failure. startDownload makes this object the AppUpdateManager
 * listener. onProgress and onDownloadFinished only post handler messages (1 progress, 2 success, 3
 * failure), and handleMessage does all the dialog work. The first progress message builds and
 * shows the dialog, and later ones only update the bar and the percent text. The dialog's one
 * button reads the downloading flag: during a download it sends the user home, otherwise it
 * finishes the activity.
 */
package com.qihoo.baodian.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.baodian.R;

import java.lang.reflect.Field;

public final class ForceUpgradeDialog implements UpdateListener {
    /**
     * Owner of the dialog, the context for the failure toast, and the activity that is finished on
     * success or when the user leaves while nothing is downloading.
     */
    Activity activity;
    /**
     * True from startDownload until a finish message is handled; it picks what the dialog button
     * does and blocks a second start.
     */
    boolean downloading = false;
    /**
     * Created with no looper argument, so its messages run on the looper of the thread that builds
     * this object.
     */
    private final Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            ForceUpgradeDialog.this.handleMessage(message);
            super.handleMessage(message);
        }
    };
    private UpdateDialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;

    public ForceUpgradeDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Forgets the dialog in every case, so a later progress message would build a fresh one.
     */
    private void dismissDialog() {
        try {
            if (this.dialog != null) {
                // Restore the showing flag so that dismiss() really closes the dialog
                Field showingField = this.dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                showingField.setAccessible(true);
                showingField.set(this.dialog, Boolean.valueOf(true));
            }
        } catch (Exception e) {
        }
        // Still reached when the reflection above throws, since that exception is swallowed.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        this.dialog = null;
    }

    @Override
    public final void onProgress(int progress) {
        // Drops an earlier progress message that has not been handled yet, so a burst of updates
        // is drawn once with the newest percent.
        this.handler.removeMessages(1);
        Message msg = this.handler.obtainMessage(1);
        msg.arg1 = progress;
        this.handler.sendMessage(msg);
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                try {
                    // A null or finishing activity gets no dialog. Any error while building or
                    // showing it is swallowed, so the progress step below still runs.
                    if (this.activity != null && !this.activity.isFinishing()) {
                        if (this.dialog == null) {
                            View contentView = LayoutInflater.from(this.activity).inflate(R.layout.layout_dialog_force_upgrade, null);
                            this.progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
                            this.progressText = (TextView) contentView.findViewById(R.id.tv_progress);
                            this.dialog = new UpdateDialog(this.activity);
                            this.dialog.setTitleText(this.activity.getString(R.string.app_force_upgrade));
                            this.dialog.setContentTitle(this.activity.getString(R.string.app_force_upgrade_title));
                            this.dialog.setCustomContent(contentView);
                            this.dialog.setOkText(this.activity.getString(R.string.background_update));
                            // Hides the cancel button, leaving a single background-update button.
                            if (this.dialog.cancelButton != null) {
                                this.dialog.cancelButton.setVisibility(View.GONE);
                            }
                            this.dialog.setClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialogInterface, int i) {
                                    // While downloading, the button opens the home screen and
                                    // leaves both the dialog and the activity in place.
                                    if (ForceUpgradeDialog.this.downloading) {
                                        // Clear the showing flag so the dialog stays open while the download goes on
                                        if (dialogInterface != null) {
                                            try {
                                                Field showingField = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
                                                showingField.setAccessible(true);
                                                showingField.set(dialogInterface, Boolean.valueOf(false));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Intent intent = new Intent("android.intent.action.MAIN");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addCategory("android.intent.category.HOME");
                                        ForceUpgradeDialog.this.activity.startActivity(intent);
                                        return;
                                    }
                                    // Not downloading: the flag is restored so the dialog can
                                    // close, and then the activity is finished.
                                    if (dialogInterface != null) {
                                        try {
                                            Field showingField = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
                                            showingField.setAccessible(true);
                                            showingField.set(dialogInterface, Boolean.valueOf(true));
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    ForceUpgradeDialog.this.activity.finish();
                                }
                            });
                        }
                        // Shown as non-cancellable, so the back key does not dismiss it.
                        if (this.dialog != null && !this.dialog.isShowing()) {
                            this.dialog.setCancelable(false);
                            this.dialog.show();
                        }
                    }
                } catch (Exception e) {
                }
                // Example: arg1 of 42 sets the bar to 42 and the text to 42%.
                int progress = message.arg1;
                if (this.dialog != null) {
                    if (this.progressBar != null) {
                        this.progressBar.setProgress(progress);
                    }
                    if (this.progressText != null) {
                        this.progressText.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
                        return;
                    }
                    return;
                }
                return;
            // Success: the dialog is closed and the activity is finished.
            case 2:
                this.downloading = false;
                if (this.activity != null) {
                    dismissDialog();
                    this.activity.finish();
                    return;
                }
                return;
            // Failure: the dialog closes but the activity stays open. Clearing downloading lets
            // startDownload run again.
            case 3:
                this.downloading = false;
                dismissDialog();
                Toast.makeText(this.activity, this.activity.getString(R.string.downloadFailure), Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onDownloadFinished(DownloadRequest downloadRequest, boolean success) {
        // Success maps to message 2 and failure to message 3. The listener is then cleared so
        // later download events stop reaching this object.
        this.handler.sendMessage(this.handler.obtainMessage(success ? 2 : 3));
        AppUpdateManager.getInstance().setListener(null);
    }

    public final void startDownload(UpgradeInfo upgradeInfo) {
        // A call made while downloading is ignored. The last argument is the silent flag, which is
        // false here.
        if (!this.downloading) {
            this.downloading = true;
            AppUpdateManager.getInstance().setListener(this);
            AppUpdateManager.getInstance().startDownload(upgradeInfo.url, upgradeInfo.versionCode, false);
        }
    }
}
