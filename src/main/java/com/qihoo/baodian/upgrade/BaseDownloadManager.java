/*
 * Turns DownloadRequests into DownloadTasks on BaseDownloadTaskManager, keeps one progress
 * notification per visible task, and opens the system package installer when a file is ready.
 * download is the entry point: an existing file goes straight to install, otherwise a task is
 * found or created and started. Task callbacks come back here. onResult stores the server's total
 * size in FileRecordCache under the task key, onTaskDownloadSizeChanged refreshes progress, and
 * onTaskCompleted or onTaskError remove the task from activeTasks and close out its notification.
 * The notifications map, the DownloadPolicy and the record cache are the state these steps share.
 */
package com.qihoo.baodian.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.qihoo.baodian.R;
import com.qihoo.baodian.search.FileRecordCache;
import com.qihoo.baodian.storage.SDCardManager;
import com.qihoo.download.BaseDownloadTask;
import com.qihoo.download.BaseDownloadTaskManager;
import com.qihoo.download.ContentInfo;
import com.qihoo.util.DeviceInfo;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

class BaseDownloadManager extends BaseDownloadTaskManager implements UpgradeCallback {

    /**
     * Notification for each task that has one; a task with no entry gets no progress drawn. Keys
     * compare by DownloadTask.equals, so tasks with the same url share an entry.
     */
    private ConcurrentHashMap<BaseDownloadTask, Notification> notifications;
    protected NotificationManager notificationManager;
    protected Context context;
    /**
     * One policy object, handed to every task that download creates; subclasses change its
     * mobile-data flag.
     */
    protected DownloadPolicy config;
    private FileRecordCache store;

    public BaseDownloadManager(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new ConcurrentHashMap<BaseDownloadTask, Notification>();
        DownloadPolicy config = new DownloadPolicy();
        config.setAllowOnMobile(true);
        this.config = config;
        // Lifts the task manager's cap on running tasks to the largest int.
        concurrency = Integer.MAX_VALUE;
        store = FileRecordCache.getInstance();
    }

    /**
     * Builds an ongoing notification with the upgrade layout, records it for the task and draws
     * the current progress at once. FLAG_ONGOING_EVENT stops the user from swiping it away;
     * onTaskError swaps it for FLAG_AUTO_CANCEL.
     */
    private void showNotification(DownloadTask task) {
        Notification notification = new Notification(task.request.iconResId,
                context.getString(R.string.startDownload), System.currentTimeMillis());
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_app_upgrade_notification);
        rv.setImageViewResource(R.id.downloadiconimage,
                task.request.iconResId);

        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 0, new Intent(), 0);
        notification.contentView = rv;
        notification.contentIntent = pendingIntent;

        notifications.put(task, notification);
        updateNotification(task, notification);
    }

    /**
     * Only a DownloadRequest gives a task; anything else returns null. The length stored by an
     * earlier run, found by the md5 key of the save path, lets DownloadTask.onResponse notice a
     * changed server file. Once enqueued, the task reports its status to this manager.
     */
    public DownloadTask createTask(Object task) {
        DownloadTask downloadTask = null;
        if (task != null && task instanceof DownloadRequest) {
            final DownloadRequest request = (DownloadRequest) task;
            downloadTask = new DownloadTask(request);
            if (store != null) {
                downloadTask.localLength = store.getLength(downloadTask.getKey());
            }
            // Default id; AppUpdateManager overrides it with a fixed one.
            downloadTask.notificationId = downloadTask.hashCode();
            enqueueTask(downloadTask);
            downloadTask.setStatusListener(this);
        }
        return downloadTask;
    }

    /**
     * A request without url or file path is ignored.
     */
    protected final void download(DownloadRequest request) {
        if (TextUtils.isEmpty(request.url) || TextUtils.isEmpty(request.filePath)) {
            return;
        }
        File fileEntity = new File(request.filePath);
        // A file already at the target path counts as finished and is installed with no network
        // work.
        if (fileEntity.exists()) {
            install(request);
        } else {
            File parent = fileEntity.getParentFile();
            if (parent != null && !parent.exists()) {
                // Creates missing parent directories so the task has somewhere to write the file.
                parent.mkdirs();
            }

            // Tasks are looked up by url, which DownloadTask.equals accepts as a String. A reused
            // task keeps the network policy it already has.
            DownloadTask downloadTask = (DownloadTask) getTask(request.url);
            if (downloadTask == null) {
                downloadTask = createTask(request);
                downloadTask.setNetworkPolicy(config);
            }
            // A silent request gets no notification here; one can still appear in
            // onTaskDownloadSizeChanged if the request is later made visible.
            if (!request.silent) {
                showNotification(downloadTask);
            }
            startTask(downloadTask);
        }
    }

    /**
     * Writes the percentage, progress bar and app title into the remote views and reposts under
     * the task's notification id, replacing the earlier notification with that id.
     */
    protected void updateNotification(DownloadTask task, Notification notification) {
        notification.contentView.setTextViewText(R.id.progressPercent, task.progress + "%");
        notification.contentView.setProgressBar(R.id.downloadProgressbar, 100, task.progress,
                false);
        notification.contentView.setTextViewText(R.id.appName,
                context.getString(R.string.download_now, task.request.appName));
        notificationManager.notify(task.notificationId, notification);
    }

    @Override
    public void onResult(DownloadTask task, ContentInfo contentInfo) {
        // Called from DownloadTask.onResponse. When the server reports a positive size that
        // differs from the stored one, the new size is saved and persisted so a later resume can
        // compare against it; a size of 0 or less leaves the record alone.
        long fileLength = contentInfo.getTotalSize();
        if (fileLength > 0 && store != null && task.localLength != fileLength) {
            new StringBuilder("startDownload fileLength: ").append(fileLength)
                    .append(", localLength: ").append(task.localLength);
            task.localLength = fileLength;
            store.putLength(task.getKey(), fileLength);
            store.persist();
        }
    }

    @Override
    public void onTaskDownloadSizeChanged(BaseDownloadTask task) {
        // A task that started silent but was made visible later gets its notification here.
        Notification notification = notifications.get(task);
        if (notification == null && task instanceof DownloadTask) {
            DownloadTask dTask = (DownloadTask) task;
            if (!dTask.request.silent) {
                showNotification(dTask);
                notification = notifications.get(task);
            }
        }
        if (notification == null) {
            return;
        }
        DownloadTask dTask = (DownloadTask) task;
        int progress = (int) (task.getFinishedSize() * 100.0 / task.getTotalSize());
        // Redraws only when the whole percent changes, and on every call while still at 0. Going
        // from 410 to 419 of 1000 bytes stays at 41 and draws nothing.
        if (dTask.progress == 0 || dTask.progress != progress) {
            dTask.progress = progress;
            new StringBuilder("AppBaseDownloadManager onTaskDownloadSizeChanged progress: ")
                    .append(dTask.progress);
            updateNotification(dTask, notification);
        }
    }

    /**
     * 安装apk
     */
    public void installApk(String filePath, String packageName) {
        // Opens the installer only if the file exists and either no package name was given or it
        // equals the package read from the apk; otherwise nothing happens. FLAG_ACTIVITY_NEW_TASK
        // is required to start an activity from a context that is not an activity.
        File file = new File(filePath);

        if (file.exists() && (TextUtils.isEmpty(packageName)
                || packageName.equals(DeviceInfo.getPackageNameFromApk(context, file.getAbsolutePath())))) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public boolean isTaskExisting(String url) {
        // An empty url counts as absent without asking the task manager.
        return !TextUtils.isEmpty(url) && containsTask(url);
    }

    /**
     * Hook for subclasses; AppUpdateManager overrides it so silent downloads are not installed.
     */
    protected void install(DownloadRequest request) {
        installApk(request.filePath, request.packageName);
    }

    @Override
    public void onTaskCompleted(BaseDownloadTask task) {
        // The task leaves activeTasks and its notification is cancelled before install. Afterwards
        // the length record is removed, so a later download to the same path starts with no stored
        // length.
        activeTasks.remove(task);
        DownloadTask dTask = (DownloadTask) task;
        Notification notification = notifications.remove(task);
        if (notification != null) {
            notificationManager.cancel(dTask.notificationId);
        }
        install(dTask.request);
        if (store != null) {
            store.remove(dTask.getKey());
            store.persist();
        }
    }

    @Override
    public void onTaskError(BaseDownloadTask task) {
        // A failed task with no notification only leaves activeTasks. A task with a notification
        // keeps it, changed to an error message the user can dismiss.
        activeTasks.remove(task);

        Notification notification = notifications.remove(task);
        if (notification == null) {
            return;
        }

        DownloadTask dTask = (DownloadTask) task;
        // Under 1 MB (1048576 bytes) free on the selected storage shows the storage-space message;
        // otherwise the app name followed by the failure text.
        String msg = SDCardManager.getInstance().getSelectedFreeSize() < 1024 * 1024
                ? context.getString(R.string.sdcard_space_enough)
                : dTask.request.appName + context.getString(R.string.downloadFailure);
        notification.contentView.setTextViewText(R.id.appName, msg);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(dTask.notificationId, notification);
    }

}
