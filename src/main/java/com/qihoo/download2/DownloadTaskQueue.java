/*
 * Runs download tasks one at a time from a first-in first-out list and passes each task's
 * callbacks on to the main thread. Listener callbacks, which may arrive on any thread, are posted
 * to a main-looper Handler. Status messages then reach handleTaskStatus, which notifies observers
 * and, when a task ends with status 50 or 60, starts the next idle task. Progress is throttled by
 * time, and both progress and speed are collapsed to one pending message. startTask only restarts
 * tasks already held in tasks or finishedTasks, and each list is guarded by locking on the list
 * object itself.
 */
package com.qihoo.download2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public abstract class DownloadTaskQueue extends BaseTaskListener {
    private static final int MSG_SPEED = 3;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_STATUS = 1;

    /**
     * Pending and running tasks in first-in first-out order. The list object is also the lock for
     * every scan. A task that reaches status 60 moves to finishedTasks.
     */
    protected ArrayList<BaseDownloadTask> tasks = new ArrayList<BaseDownloadTask>();
    /**
     * Tasks that reached status 60, in the order they finished. startTask moves a task from here
     * back to the end of tasks when it is restarted.
     */
    protected ArrayList<BaseDownloadTask> finishedTasks = new ArrayList<BaseDownloadTask>();
    /******************************** Hander delay msg**************************************/
    private long lastProgressTime;
    /**
     * onTaskDownloadSizeChanged posts at most one MSG_PROGRESS per this many milliseconds, and
     * drops the calls in between.
     */
    private static final long PROGRESS_REFRESH_INTERVAL = 500;

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseDownloadTask task = (BaseDownloadTask) msg.obj;

            switch (msg.what) {
                case MSG_STATUS:
                    handleTaskStatus(task);
                    break;
                case MSG_PROGRESS:
                    // Drops any progress message still queued, so a burst collapses into one
                    // notification. The task carried in the message is not used for this case.
                    handler.removeMessages(MSG_PROGRESS);
                    notifyDownloadSizeChanged();
                    break;
                case MSG_SPEED:
                    handler.removeMessages(MSG_SPEED);
                    notifySpeedChanged();
                    break;
            }
        }
    };

    private void sendMessage(int msgId, Object obj) {
        // throttleDelay is fixed at 0, so every message is queued at once.
        final long throttleDelay = 0;
        Message message = handler.obtainMessage(msgId);
        message.obj = obj;
        if (throttleDelay > 0) {
            // throttle messages
            handler.sendMessageDelayed(message, throttleDelay);
        } else {
            // do not throttle messages
            handler.sendMessage(message);
        }
    }

    /**
     * Returns the position of the first element equal to key by equals, or -1 for a null key or no
     * match. It locks the list, so a caller that already holds the same lock simply re-enters it.
     */
    private static int indexOfTask(Object key, ArrayList<BaseDownloadTask> tasks) {
        int result = -1;
        if (key != null) {
            synchronized (tasks) {
                for (int i = 0, size = tasks.size(); i < size; i++) {
                    if (tasks.get(i).equals(key)) {
                        result = i;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private static BaseDownloadTask findTaskIn(Object key, ArrayList<BaseDownloadTask> tasks) {
        BaseDownloadTask result = null;
        synchronized (tasks) {
            int index = indexOfTask(key, tasks);
            // The bounds check runs under the same lock as the search, so the index cannot go
            // stale before get.
            if (index >= 0 && index < tasks.size()) {
                result = tasks.get(index);
            }
        }
        return result;
    }

    public DownloadTaskQueue() {
        // Max download tasks at a same time
        taskCount = 1;
    }


    private void startNextTask() {
        // With taskCount 1, a task starts only when none is downloading, and then it is the first
        // idle task in list order, which need not be the task just passed to startTask.
        if (countActiveTasks() < taskCount) {
            BaseDownloadTask newTask = findStartableTask();
            if (newTask != null) {
                super.startTask(newTask);
                notifyStatusChanged();
            }
        }
    }

    private int countActiveTasks() {
        int count = 0;

        if (tasks != null) {
            synchronized (tasks) {
                for (BaseDownloadTask task : tasks) {
                    if (task.isDownloading()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private BaseDownloadTask findTask(Object obj) {
        BaseDownloadTask task = null;
        if (obj != null) {
            // The running list is searched first, then the finished tasks. A task in either list
            // counts as known.
            task = findTaskIn(obj, tasks);

            if (task == null) {
                task = findTaskIn(obj, finishedTasks);
            }
        }
        return task;
    }

    private BaseDownloadTask findStartableTask() {
        synchronized (tasks) {
            BaseDownloadTask task = null;

            for (BaseDownloadTask next : tasks) {
                if (next.isIdle()) {
                    task = next;
                    break;
                }
            }
            return task;
        }
    }

    @Override
    public final void startTask(BaseDownloadTask task) {
        // A task found in neither list is ignored, so it must already be in tasks before it can be
        // started here. A task that is already downloading is also left alone.
        if (task != null && findTask(task) != null && !task.isDownloading()) {
            if (task.getStatus() != 10) {
                task.resetStatus();
                notifyStatusChanged();
            }

            synchronized (finishedTasks) {
                // Only a task that was in finishedTasks is appended; a task still in tasks keeps
                // its place. The locks are taken in the order finishedTasks, then tasks.
                if (finishedTasks.remove(task)) {
                    synchronized (tasks) {
                        tasks.add(task);
                    }
                }
            }

            startNextTask();
        }
    }
    /**************************************TaskListener ****************************************/

    @Override
    public final void onTaskStatusChanged(BaseDownloadTask task) {
        sendMessage(MSG_STATUS, task);
    }

    @Override
    public final void onTaskDownloadSizeChanged(BaseDownloadTask task) {
        // lastProgressTime starts at 0, so the first call always posts. Example: calls at t, t+200
        // and t+600 ms post at t and at t+600 only.
        if (System.currentTimeMillis() - lastProgressTime >= PROGRESS_REFRESH_INTERVAL) {
            sendMessage(MSG_PROGRESS, task);
            lastProgressTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onTaskSpeedChanged(BaseDownloadTask task) {
        // Not throttled here; the MSG_SPEED case in handleMessage drops queued duplicates instead.
        sendMessage(MSG_SPEED, task);
    }


    protected final void handleTaskStatus(BaseDownloadTask task) {
        // Runs on the main thread. Statuses 50 and 60 both free the single running slot, so each
        // is followed by startNextTask; any other status only notifies.
        switch (task.getStatus()) {
            case 50:
                new StringBuilder("onTaskError error: ").append(task.errorCode);
                notifyStatusChanged();
                startNextTask();
                break;
            case 60:
                // move the task from the running list to the finished list
                if (tasks != null && tasks.size() > 0) {
                    synchronized (tasks) {
                        if (tasks.size() > 0) {
                            tasks.remove(task);
                        }
                    }
                }
                finishedTasks.add(task);
                notifyStatusChanged();
                startNextTask();
                break;
            default:
                notifyStatusChanged();
                break;
        }
    }
}
