/*
 * Drives app self-upgrade downloads on top of BaseDownloadManager. startDownload builds a
 * versioned apk path in the storage cache directory, deletes older cached apks and hands a
 * DownloadRequest to the base download path. One UpdateListener gets progress on each notification
 * refresh, and a finished callback on install, on error or when there is no storage. The silent
 * flag on a request decides whether a notification is shown, whether the apk is installed when it
 * is ready, and whether the shared network policy allows mobile data. Callers reach the manager
 * through a lazily created singleton bound to AppContext's context.
 */
package com.qihoo.baodian.upgrade;

import android.app.Notification;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.R;
import com.qihoo.baodian.search.StorageDirs;
import com.qihoo.download.BaseDownloadTask;

import java.io.File;

public class AppUpdateManager extends BaseDownloadManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AppUpdateManager instance;
    /**
     * Only one listener is held; setListener replaces any earlier one, and null turns the
     * callbacks off.
     */
    private UpdateListener listener;

    private AppUpdateManager(Context context) {
        super(context);
    }

    public static AppUpdateManager getInstance() {
        if (instance == null) {
            synchronized (AppUpdateManager.class) {
                if (instance == null) {
                    instance = new AppUpdateManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Removes each entry in dir whose name starts with 360Video but not with apkName, so only
     * files of the version about to be fetched survive. With apkName 360Video120.apk,
     * 360Video110.apk is deleted and 360Video120.apk is kept. Empty arguments, a dir that is not a
     * directory, or a null listing leave everything alone.
     */
    private static void deleteOldApks(final String dir, final String apkName) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(apkName)) {
            return;
        }
        // Delete all old version apk
        File filePath = new File(dir);
        if (filePath.isDirectory()) {
            File[] files = filePath.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    String fName = f.getName();
                    if (fName.startsWith("360Video") && !fName.startsWith(apkName)) {
                        new StringBuilder("deleteOlderFile file: ").append(f.getAbsolutePath());
                        f.delete();
                    }
                }
            }
        }
    }

    @Override
    public final DownloadTask createTask(Object task) {
        DownloadTask downloadTask = super.createTask(task);
        // Replaces the hash-based id set by the base class with a fixed resource id, so every
        // upgrade task posts to the same notification slot.
        downloadTask.notificationId = R.id.downloadiconimage;
        return downloadTask;
    }

    @Override
    protected void updateNotification(DownloadTask task, Notification notification) {
        // Listener progress is tied to notification refreshes, so a task that stays silent, and so
        // has no notification, never calls onProgress.
        super.updateNotification(task, notification);
        if (listener != null) {
            listener.onProgress(task.progress);
        }
    }

    public final void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskDownloadSizeChanged(BaseDownloadTask task) {
        // For a task with a notification, the base call has already stored the new percent, so the
        // check below sees no change; the recomputation only takes effect for tasks without a
        // notification, such as silent ones.
        super.onTaskDownloadSizeChanged(task);
        DownloadTask dTask = (DownloadTask) task;
        // Finished bytes as a truncated percentage: 512 of 2048 bytes gives 25.
        int progress = (int) (task.getFinishedSize() * 100.0 / task.getTotalSize());
        if (dTask.progress != progress) {
            dTask.progress = progress;
            new StringBuilder("AppUpdateManager onTaskDownloadSizeChanged progress: ")
                    .append(dTask.progress);
        }
    }

    /**
     * 开始下载
     */
    public void startDownload(String url, int versionCode, boolean isSilent) {
        // An empty url does nothing at all, not even a listener callback.
        if (!TextUtils.isEmpty(url)) {
            // A download already known for this url is not started again; only its silent flag and
            // the mobile-data policy are updated.
            if (super.isTaskExisting(url)) {
                setSilent(url, isSilent);
            } else {

                // versionCode 120 gives 360Video120.apk; deleteOldApks gets the same name so it
                // keeps that file.
                final String apkName = "360Video" + versionCode + ".apk";
                // With no apk cache directory there is nowhere to write: a visible request toasts
                // the external storage state, and the listener is told of a failure with a null
                // request.
                if (StorageDirs.getInstance().getApkCacheDir() == null) {
                    if (!isSilent) {
                        Toast.makeText(context, Environment.getExternalStorageState(), Toast.LENGTH_SHORT).show();
                    }
                    if (listener != null) {
                        listener.onDownloadFinished(null, false);
                    }
                } else {
                    String path = StorageDirs.getInstance().getApkCacheDir() + File.separator + apkName;
                    // Runs before download, so a complete apk of this version stays in place and
                    // the base download installs it without fetching.
                    deleteOldApks(StorageDirs.getInstance().getApkCacheDir(), apkName);

                    DownloadRequest request = new DownloadRequest(context.getPackageName(),
                            context.getString(R.string.app_name), url, path);
                    request.silent = isSilent;
                    // Silent downloads may not use mobile data, visible ones may. This is the same
                    // policy object download passes to the tasks it creates.
                    if (config != null) {
                        boolean allowOnMobile = !request.silent;
                        config.setAllowOnMobile(allowOnMobile);
                    }
                    super.download(request);
                }
            }
        }
    }

    /**
     * Does nothing when no task is known for url; otherwise sets the silent flag and flips the
     * shared mobile-data policy to match.
     */
    public final void setSilent(String url, boolean isSilent) {
        BaseDownloadTask task = getTask(url);
        if (task != null && task instanceof DownloadTask) {
            ((DownloadTask) task).request.silent = isSilent;
            if (config != null) {
                boolean allowOnMobile = !isSilent;
                config.setAllowOnMobile(allowOnMobile);
            }
        }
    }

    @Override
    protected final void install(DownloadRequest request) {
        new StringBuilder("startInstall mIsSilentDownload: ").append(request.silent);
        if (!request.silent) {
            installIfExists(request);
        }
        if (listener != null) {
            listener.onDownloadFinished(request, true);
        }
    }

    /**
     * False when no task is known for url.
     */
    public final boolean isSilent(String url) {
        boolean result = false;
        BaseDownloadTask task = getTask(url);
        if (task != null && task instanceof DownloadTask) {
            result = ((DownloadTask) task).request.silent;
        }
        return result;
    }

    /**
     * When the file has gone, the upgrade error message is toasted instead of installing.
     */
    public final void installIfExists(DownloadRequest request) {
        if (new File(request.filePath).exists()) {
            super.install(request);
        } else {
            Toast.makeText(AppContext.getContext(), R.string.upgrade_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskError(BaseDownloadTask task) {
        // The base class updates the notification first; then the listener gets the failed
        // request.
        super.onTaskError(task);
        DownloadTask dTask = (DownloadTask) task;
        if (listener != null) {
            listener.onDownloadFinished(dTask.request, false);
        }
    }

}
