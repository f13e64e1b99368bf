/*
 * Checks the server for a newer app version and drives what follows. An UpgradeRequest delivers
 * its answer to onResult, which stores the version in settings and picks a path. Manual checks
 * (isAuto false) show a progress dialog and report the outcome through toasts or dialogs.
 * Automatic checks download silently on Wi-Fi when there is enough storage, or, for a forced
 * upgrade, show a dialog that hands the download to ForceUpgradeDialog. Downloads go through the
 * shared AppUpdateManager with this object as listener; when a silent download finishes,
 * onDownloadFinished offers an install unless that version was postponed. Every dialog path casts
 * the context to Activity.
 */
package com.qihoo.baodian.upgrade;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.baodian.R;
import com.qihoo.baodian.preference.BDSettings;
import com.qihoo.baodian.storage.SDCardManager;
import com.qihoo.baodian.widget.ConfirmDialog;
import com.qihoo.http.HttpTask;
import com.qihoo.http.TaskResultListener;
import com.qihoo.settings.SettingsStore;
import com.qihoo.util.DeviceInfo;
import com.qihoo.util.NetworkUtils;
import com.qihoo.util.TimeUtils;

import java.text.DecimalFormat;
import java.util.List;

public final class UpgradeManager implements UpdateListener, TaskResultListener {
    /**
     * Length of a postponement in days. Declining an upgrade or an install stores now plus this
     * many days as notUpgradeTime.
     */
    static int checkDays = 1;
    Context context = null;
    private int currentVersionCode = 0;
    AppUpdateManager downloadManager;
    /**
     * Set by checkUpgrade and read when the answer arrives, so a second check started before then
     * decides how the first answer is handled.
     */
    private boolean isAuto = false;
    private ProgressDialog progressDialog;
    private boolean showDialog = true;
    /**
     * The latest answer accepted by onResult. buildDialog reads it, and onDownloadFinished matches
     * downloads against its url.
     */
    UpgradeInfo upgradeInfo;

    /**
     * Keeps the shared AppUpdateManager instance. The context is later cast to Activity for
     * dialogs, so it must be one on those paths.
     */
    public UpgradeManager(Context context) {
        this.context = context;
        this.downloadManager = AppUpdateManager.getInstance();
    }

    /**
     * Builds a non-cancellable dialog from upgradeInfo, which must be set first: a title, a
     * summary of version and size, the release notes as body, and the given ok and cancel labels.
     * The caller attaches the click listener and shows it.
     */
    private UpdateDialog buildDialog(int okTextId, int cancelTextId) {
        String releaseNotes = this.upgradeInfo.releaseNotes;
        UpdateDialog updateDialog = new UpdateDialog(this.context);
        updateDialog.setTitleText(this.context.getString(R.string.app_upgrade));
        String summary = null;
        if (!TextUtils.isEmpty(this.upgradeInfo.versionName)) {
            summary = this.context.getString(R.string.app_version, new Object[]{this.upgradeInfo.versionName});
        }
        if (this.upgradeInfo.size > 0) {
            // Joins the two parts with a comma when a version line exists, giving the version text
            // followed by the size text.
            if (summary != null) {
                summary = summary + ", ";
            } else {
                summary = "";
            }
            Object[] formatArgs = new Object[1];
            long size = this.upgradeInfo.size;
            String sizeText = "";
            if (size == 0) {
                sizeText = "0B";
            } else if (size < 1024) {
                // Example: 512 gives 512B. For the next branch, 5000 gives 5000/1024 = 4, so 4K,
                // because integer division drops the fraction.
                sizeText = size + "B";
            } else if (size >= 1024 && size < 1048576) {
                sizeText = (size / 1024) + "K";
            } else if (size >= 1048576 && size < 1073741824) {
                // Example: 5,000,000 / 1,048,576 is about 4.77, printed as 4.8M with one decimal.
                sizeText = new DecimalFormat("0.0").format(((double) size) / 1048576.0d) + "M";
            } else if (size >= 1073741824) {
                // Example: one and a half times 2^30 bytes prints 1.5G. The #.## pattern drops
                // trailing zeros, so exactly 2^30 prints 1G.
                sizeText = new DecimalFormat("#.##").format(((double) size) / 1.073741824E9d) + "G";
            }
            formatArgs[0] = sizeText;
            summary = summary + this.context.getString(R.string.app_size, formatArgs);
        }
        // If there is neither a version nor a positive size, the content title is not set.
        if (!TextUtils.isEmpty(summary)) {
            updateDialog.setContentTitle(summary);
        }
        updateDialog.setContentDesc(releaseNotes);
        updateDialog.setOkText(this.context.getString(okTextId));
        String cancelText = this.context.getString(cancelTextId);
        if (updateDialog.cancelButton != null) {
            updateDialog.cancelButton.setText(cancelText);
        }
        updateDialog.setCancelable(false);
        return updateDialog;
    }

    /**
     * Asks the user to install a finished download. The dialog appears only when the context is a
     * live Activity on top of its task, so a download that finishes while the app is in the
     * background shows nothing.
     */
    private void showInstallDialog(final DownloadRequest downloadRequest) {
        final UpgradeManager upgradeManager = this;
        final Activity activity = (Activity) upgradeManager.context;
        new StringBuilder("showInstallDialog activity: ").append(activity);
        if (upgradeManager.upgradeInfo != null && activity != null && !activity.isFinishing() && isTopActivity(activity)) {
            UpdateDialog dialog = buildDialog(R.string.app_update_install_confirm, R.string.app_update_install_cancel);
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming installs the file through the download manager. Any other button
                    // records this version as postponed for checkDays days, which
                    // onDownloadFinished later compares against.
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        if (upgradeManager.downloadManager != null) {
                            upgradeManager.downloadManager.installIfExists(downloadRequest);
                        }
                        return;
                    }
                    BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
                    settings.notUpgradeVersion = upgradeManager.upgradeInfo.versionCode;
                    settings.notUpgradeTime = TimeUtils.getTimeAfterDays(UpgradeManager.checkDays);
                    settings.sync();
                }
            };
            dialog.setClickListener(clickListener);
            dialog.show();
        }
    }

    /**
     * Starts the download for upgradeInfo unless AppUpdateManager already has a task for its url.
     * Either way, notUpgradeTime is pushed forward.
     */
    private void handleUpgradeInfo(UpgradeInfo upgradeInfo, boolean silent) {
        if (this.downloadManager != null && upgradeInfo != null) {
            if (this.downloadManager.isTaskExisting(upgradeInfo.url)) {
                // A user-started download turns an existing silent task into a visible one
                if (!silent && this.downloadManager.isSilent(upgradeInfo.url)) {
                    this.downloadManager.setSilent(upgradeInfo.url, false);
                }
            } else {
                // Registers as listener before starting, so this download's finish is reported to
                // onDownloadFinished.
                this.downloadManager.setListener(this);
                this.downloadManager.startDownload(upgradeInfo.url, upgradeInfo.versionCode, silent);
            }
        }
        // Runs whether or not a download started, and even with a null argument. Only
        // notUpgradeTime changes here, not notUpgradeVersion.
        BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
        settings.notUpgradeTime = TimeUtils.getTimeAfterDays(checkDays);
        settings.sync();
    }

    /**
     * Compares the activity's component with the top activity of the most recent running task. A
     * null or empty task list, a mismatch or any exception gives false.
     */
    private static boolean isTopActivity(Activity activity) {
        try {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) activity.getSystemService("activity")).getRunningTasks(1);
            if (runningTasks != null && runningTasks.size() > 0) {
                new StringBuilder("tasksInfo.get(0).topActivity:").append(runningTasks.get(0).topActivity).append("; activity.getComponentName():").append(activity.getComponentName());
                if (activity.getComponentName().equals(runningTasks.get(0).topActivity)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Progress of downloads started here is not displayed.
     */
    @Override
    public final void onProgress(int progress) {
    }

    @Override
    public final void onDownloadFinished(DownloadRequest downloadRequest, boolean success) {
        // Acts only on the download whose url matches the stored upgradeInfo. It then stops
        // listening, and for a successful silent download decides whether to offer an install.
        if (this.upgradeInfo != null && downloadRequest != null && downloadRequest.url.equals(this.upgradeInfo.url)) {
            this.downloadManager.setListener(null);
            boolean showInstall = false;
            // Failed downloads and downloads started by the user end here with no prompt.
            if (success && downloadRequest.silent) {
                BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
                int notUpgradeVersion = settings.notUpgradeVersion;
                long notUpgradeTime = settings.notUpgradeTime;
                new StringBuilder("onUpdateFinished unVersion: ").append(notUpgradeVersion).append(", value.version: ").append(this.upgradeInfo.versionCode);
                // Example: with a postponed version of 120, a finished 121 prompts at once, 120
                // prompts only after notUpgradeTime has passed, and 119 never prompts.
                if (this.upgradeInfo.versionCode > notUpgradeVersion) {
                    showInstall = true;
                } else if (this.upgradeInfo.versionCode == notUpgradeVersion) {
                    if (System.currentTimeMillis() > notUpgradeTime) {
                        showInstall = true;
                    } else {
                        new StringBuilder("onUpdateFinished no showInstallDialog: ").append(notUpgradeTime).append(", DateUtil.getCurrentTime(): ").append(System.currentTimeMillis());
                    }
                }
                if (showInstall) {
                    showInstallDialog(downloadRequest);
                }
            }
        }
    }

    @Override
    public final void onResult(HttpTask httpTask, Object obj) {
        final UpgradeManager upgradeManager = this;
        new StringBuilder("OnRecivedData mShowDailog: ").append(upgradeManager.showDialog).append(", data: ").append(obj);
        if (upgradeManager.showDialog) {
            if (upgradeManager.progressDialog != null && upgradeManager.progressDialog.isShowing()) {
                // hide keeps the ProgressDialog object, which checkUpgrade reuses on the next
                // manual check because it creates one only when the field is null.
                upgradeManager.progressDialog.hide();
            }
            if (obj != null && (obj instanceof UpgradeInfo)) {
                final UpgradeInfo upgradeInfo = (UpgradeInfo) obj;
                upgradeManager.upgradeInfo = upgradeInfo;
                new StringBuilder("OnRecivedData requestValue.errcode: ").append(upgradeInfo.errorCode);
                if (upgradeInfo.errorCode == 0) {
                    // Settings get the server's flag and version even when no dialog is shown
                    // afterwards.
                    BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
                    settings.isUpgrade = upgradeManager.upgradeInfo.isUpgrade();
                    settings.versionCode = upgradeManager.upgradeInfo.versionCode;
                    settings.sync();
                    new StringBuilder("OnRecivedData requestValue.version: ").append(upgradeInfo.versionCode).append(", mVersionCode: ").append(upgradeManager.currentVersionCode).append(", isAuto: ").append(upgradeManager.isAuto).append(", forceUpgrade: ").append(upgradeInfo.forceUpgrade);
                    if (upgradeInfo.isUpgrade()) {
                        DialogInterface.OnClickListener clickListener;
                        UpdateDialog dialog;
                        if (upgradeManager.isAuto) {
                            // Non-forced automatic offer: the download starts silently only with a
                            // storage volume, enough space and Wi-Fi; otherwise nothing happens.
                            if (upgradeInfo.forceUpgrade != 1) {
                                if (SDCardManager.getInstance().hasVolumes() && SDCardManager.getInstance().isSelectedSpaceEnough() && NetworkUtils.isWifi(upgradeManager.context)) {
                                    upgradeManager.handleUpgradeInfo(upgradeInfo, true);
                                }
                            } else {
                                // Forced upgrade: the dialog's second button exits the activity
                                // instead of postponing.
                                final Activity activity = (Activity) upgradeManager.context;
                                new StringBuilder("forcedUpgrade activity: ").append(activity);
                                if (!(activity == null || activity.isFinishing())) {
                                    dialog = upgradeManager.buildDialog(R.string.upgrade, R.string.exit_app);
                                    clickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                            // The checks run in order: url, storage volume, free
                                            // space, network, then Wi-Fi. The first failing check
                                            // shows its toast and nothing starts, and a null url
                                            // does nothing at all.
                                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                                if (upgradeInfo.url != null) {
                                                    if (SDCardManager.getInstance().hasVolumes()) {
                                                        if (SDCardManager.getInstance().isSelectedSpaceEnough()) {
                                                            if (NetworkUtils.isNetworkAvailable(upgradeManager.context)) {
                                                                if (NetworkUtils.isWifi(upgradeManager.context)) {
                                                                    // On Wi-Fi the download goes to a new
                                                                    // ForceUpgradeDialog, which registers itself as
                                                                    // AppUpdateManager's listener.
                                                                    if (upgradeManager.context != null && (upgradeManager.context instanceof Activity)) {
                                                                        new ForceUpgradeDialog((Activity) upgradeManager.context).startDownload(upgradeInfo);
                                                                    }
                                                                } else {
                                                                    // On a non-Wi-Fi connection the user confirms first.
                                                                    // Declining finishes the activity, the same as the
                                                                    // exit button.
                                                                    ConfirmDialog confirmDialog = new ConfirmDialog(upgradeManager.context);
                                                                    confirmDialog.setTitle(upgradeManager.context.getString(R.string.net_tips));
                                                                    confirmDialog.setContent(upgradeManager.context.getString(R.string.upgrade_in_2gor3g));
                                                                    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public final void onClick(DialogInterface dialogInterface, int i) {
                                                                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                                                                if (upgradeManager.context != null && (upgradeManager.context instanceof Activity)) {
                                                                                    new ForceUpgradeDialog((Activity) upgradeManager.context).startDownload(upgradeInfo);
                                                                                }
                                                                            } else if (upgradeManager.context != null && (upgradeManager.context instanceof Activity)) {
                                                                                ((Activity) upgradeManager.context).finish();
                                                                            }
                                                                        }
                                                                    };
                                                                    confirmDialog.setClickListener(confirmListener);
                                                                    confirmDialog.show();
                                                                }
                                                            } else {
                                                                Toast.makeText(upgradeManager.context, upgradeManager.context.getResources().getString(R.string.without_network), Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            Toast.makeText(upgradeManager.context, R.string.sdcard_space_enough, Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(upgradeManager.context, upgradeManager.context.getResources().getString(R.string.sdcard_notexist), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else {
                                                // The only other choice finishes the activity.
                                                activity.finish();
                                            }
                                        }
                                    };
                                    dialog.setClickListener(clickListener);
                                    dialog.show();
                                }
                            }
                        } else {
                            // Manual check: a dialog offers to upgrade now or later.
                            Activity activity = (Activity) upgradeManager.context;
                            if (activity != null && !activity.isFinishing()) {
                                dialog = upgradeManager.buildDialog(R.string.upgrade, R.string.upgrade_later);
                                clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        if (i == DialogInterface.BUTTON_POSITIVE) {
                                            if (upgradeInfo.url != null) {
                                                if (SDCardManager.getInstance().hasVolumes()) {
                                                    if (SDCardManager.getInstance().isSelectedSpaceEnough()) {
                                                        if (NetworkUtils.isNetworkAvailable(upgradeManager.context)) {
                                                            if (NetworkUtils.isWifi(upgradeManager.context)) {
                                                                // Downloads started here are not silent, so
                                                                // onDownloadFinished offers no install prompt for
                                                                // them.
                                                                upgradeManager.handleUpgradeInfo(upgradeInfo, false);
                                                            } else {
                                                                ConfirmDialog confirmDialog = new ConfirmDialog(upgradeManager.context);
                                                                confirmDialog.setTitle(upgradeManager.context.getString(R.string.net_tips));
                                                                confirmDialog.setContent(upgradeManager.context.getString(R.string.upgrade_in_2gor3g));
                                                                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                                                        // Declining on a non-Wi-Fi connection only closes
                                                                        // the confirm dialog, and nothing is postponed.
                                                                        if (i == DialogInterface.BUTTON_POSITIVE) {
                                                                            upgradeManager.handleUpgradeInfo(upgradeInfo, false);
                                                                        }
                                                                    }
                                                                };
                                                                confirmDialog.setClickListener(confirmListener);
                                                                confirmDialog.show();
                                                            }
                                                        } else {
                                                            Toast.makeText(upgradeManager.context, upgradeManager.context.getResources().getString(R.string.without_network), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(upgradeManager.context, R.string.sdcard_space_enough, Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(upgradeManager.context, upgradeManager.context.getResources().getString(R.string.sdcard_notexist), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            // Later postpones this version for checkDays days, the
                                            // same rule the install dialog uses.
                                            BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
                                            settings.notUpgradeVersion = upgradeInfo.versionCode;
                                            settings.notUpgradeTime = TimeUtils.getTimeAfterDays(UpgradeManager.checkDays);
                                            settings.sync();
                                        }
                                    }
                                };
                                dialog.setClickListener(clickListener);
                                dialog.show();
                            }
                        }
                    } else {
                        // Already up to date: only a manual check reports it.
                        if (!upgradeManager.isAuto) {
                            Toast.makeText(upgradeManager.context, upgradeManager.context.getResources().getString(R.string.theapp_already_is_new), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Returning here means the toast below is reached only for a null result, a
                    // result of another type, or a nonzero errorCode.
                    return;
                }
            }
            if (!upgradeManager.isAuto) {
                Toast.makeText(upgradeManager.context, upgradeManager.context.getResources().getString(R.string.without_network), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts a check. Manual checks show, or reuse, a progress dialog that onResult hides. The
     * request carries auto 1 for automatic and 2 for manual, and lastCheckUpgradeTime is stamped
     * at once, before any answer arrives.
     */
    public final void checkUpgrade(boolean isAuto) {
        this.currentVersionCode = DeviceInfo.getVersionCode(this.context);
        this.isAuto = isAuto;
        if (!isAuto) {
            String title = this.context.getResources().getString(R.string.check_upgrade);
            String message = this.context.getResources().getString(R.string.check_upgrade_now);
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.context);
                this.progressDialog.setTitle(title);
                this.progressDialog.setMessage(message);
                this.progressDialog.setCanceledOnTouchOutside(false);
            }
            // A second manual check while the dialog is still up does not show it twice.
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
        }
        UpgradeRequest upgradeRequest = new UpgradeRequest();
        upgradeRequest.setListener(this);
        upgradeRequest.start(String.valueOf(isAuto ? 1 : 2), null);
        BDSettings settings = (BDSettings) SettingsStore.getBaseObject();
        settings.lastCheckUpgradeTime = System.currentTimeMillis();
        settings.sync();
    }
}
