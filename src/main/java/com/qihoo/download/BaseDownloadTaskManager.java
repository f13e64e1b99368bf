/*
 * Keeps download tasks in two lists: activeTasks holds tasks that may still run, and pendingTasks
 * holds finished or parked ones. It starts idle active tasks until the number of downloading ones
 * reaches concurrency. Task callbacks are turned into Handler messages, so status, size and speed
 * notifications reach subclasses on the main thread. A status of 60 moves the task from active to
 * pending, and 50 or 60 both call startReadyTasks to fill the freed slot. startTask takes a parked
 * task back out of pendingTasks when it is restarted.
 */
package com.qihoo.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseDownloadTaskManager extends DownloadDispatcher {
    protected ArrayList<BaseDownloadTask> activeTasks;
    protected ArrayList<BaseDownloadTask> pendingTasks;

    public BaseDownloadTaskManager() {
        // concurrency is inherited from DownloadDispatcher; starting at 1 lets only one task
        // download at a time, and startReadyTasks reads it on every pass.
        concurrency = 1;
        activeTasks = new ArrayList<BaseDownloadTask>();
        pendingTasks = new ArrayList<BaseDownloadTask>();
    }

    /**
     * Returns the element equal to target, or null when target is null or absent; indexOfTask
     * gives -1 in both cases, which the range check turns into null.
     */
    private static BaseDownloadTask findTaskIn(Object target, ArrayList<BaseDownloadTask> list) {
        BaseDownloadTask baseDownloadTask;
        synchronized (list) {
            int i = indexOfTask(target, list);
            if (i >= 0 && i < list.size()) {
                baseDownloadTask = list.get(i);
            } else {
                baseDownloadTask = null;
            }
        }
        return baseDownloadTask;
    }

    /**
     * 启动等待中的任务，直到运行中的任务数达到并发上限
     */
    private void startReadyTasks() {
        // Only tasks reporting isDownloading count toward the limit, so idle tasks in activeTasks
        // wait here for a slot; the loop also ends as soon as findReadyTask returns null.
        while (countRunningTasks() < concurrency) {
            // 找到第一个等待的任务
            BaseDownloadTask baseDownloadTask = findReadyTask();
            if (baseDownloadTask == null) {
                break;
            }
            // 启动任务
            super.startTask(baseDownloadTask);
            notifyStatusChanged();
        }
    }

    /**
     * Runs on the main thread. what 1 carries a status change, 2 leads to
     * notifyDownloadSizeChanged and 3 to notifySpeedChanged. Removing queued 2 or 3 messages
     * collapses repeats into one callback.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            BaseDownloadTask task = (BaseDownloadTask) msg.obj;
            switch (msg.what) {
                case 1:
                    // 处理下载任务的状态
                    handleTaskStatus(task);
                    break;
                case 2:
                    handler.removeMessages(2);
                    notifyDownloadSizeChanged();
                    break;
                case 3:
                    handler.removeMessages(3);
                    notifySpeedChanged();
                    break;
                default:
                    break;
            }
            // Cleared after every handled message, so the next size or speed update can be posted
            // again by postMessage.
            messagePending = false;
        }
    };

    /**
     * Status messages (what 1) are always sent. Size and speed messages are dropped while
     * messagePending is true, that is, while an earlier message is still waiting for the main
     * thread. For example, ten speed updates arriving before the main thread runs produce one
     * message.
     */
    private void postMessage(int what, Object obj) {
        Message msg = handler.obtainMessage(what);
        msg.obj = obj;
        if (((what == 2 ||
                what == 3) && !messagePending)
                || what == 1) {
            messagePending = true;
            if (0 > 0) {
                handler.sendMessageDelayed(msg, 0);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Time of the last posted size message; it limits onTaskDownloadSizeChanged to one post per
     * 500 ms.
     */
    private long lastProgressTime;

    @Override
    public void onTaskDownloadSizeChanged(BaseDownloadTask task) {
        long current = System.currentTimeMillis();
        long last = current - lastProgressTime;
        // Example: a last post at 1000 ms and a call at 1400 ms give 400, so nothing is posted; a
        // call at 1500 posts and restarts the clock. The first call always passes because the
        // field starts at 0.
        if (last >= 500) {
            postMessage(2, task);
            lastProgressTime = System.currentTimeMillis();
        }
    }

    /**
     * 检测是否包含指定任务
     */
    protected final boolean containsTask(Object key) {
        return key != null && getTask(key) != null;
    }

    /**
     * Matching uses task.equals(target), so what counts as a match for a key depends on
     * BaseDownloadTask.equals; the first match wins.
     */
    private static int indexOfTask(Object target, ArrayList<BaseDownloadTask> list) {
        if (target != null) {
            synchronized (list) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    BaseDownloadTask task = list.get(i);
                    if (task.equals(target)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * 获取指定任务
     */
    protected final BaseDownloadTask getTask(Object key) {
        if (key == null) {
            return null;
        }

        BaseDownloadTask task;
        // Active tasks are searched first, so a task present in both lists resolves to its active
        // entry.
        synchronized (activeTasks) {
            task = findTaskIn(key, activeTasks);
        }
        // 如果在活动任务队列中未找到，则查找 pendingTasks
        if (task == null) {
            synchronized (pendingTasks) {
                task = findTaskIn(key, pendingTasks);
            }
        }

        return task;
    }

    private boolean messagePending = false;

    /**
     * 开始任务
     */
    @Override
    public final void startTask(BaseDownloadTask task) {
        // Ignored for tasks this manager does not hold and for tasks already downloading.
        if (containsTask(task) && !task.isDownloading()) {
            task.reset();
            boolean wasPending;
            synchronized (pendingTasks) {
                wasPending = pendingTasks.remove(task);
            }
            // A task parked in pendingTasks goes back through enqueueTask, which puts it in
            // activeTasks unless isFinished still reports true after reset.
            if (wasPending) {
                enqueueTask(task);
            }
            notifyStatusChanged();
            startReadyTasks();
        }
    }

    /**
     * 将任务状态变化交给主线程处理
     */
    @Override
    public final void onTaskStatusChanged(BaseDownloadTask task) {
        new StringBuilder("BaseDownloadTaskManager onTaskStatusChanged changed to").append(task.getStatus());
        // Always posted regardless of messagePending, so no status change is dropped;
        // handleTaskStatus then runs on the main thread.
        postMessage(1, task);
    }

    protected final void handleTaskStatus(BaseDownloadTask taskSnap) {
        // 50 goes to onTaskError and 60 to onTaskCompleted, and only these two may start further
        // tasks; any other status just notifies listeners.
        switch (taskSnap.getStatus()) {
            case 50:
                onTaskError(taskSnap);
                break;
            case 60:
                onTaskCompleted(taskSnap);
                break;
            default:
                notifyStatusChanged();
                break;
        }
    }

    /**
     * 任务完成后从活动队列移入 pendingTasks
     */
    public void onTaskCompleted(BaseDownloadTask task) {
        // The size is checked outside the lock and again inside it, so remove runs only on a
        // non-empty list.
        if (activeTasks != null && activeTasks.size() > 0) {
            synchronized (activeTasks) {
                if (activeTasks.size() > 0) {
                    activeTasks.remove(task);
                }
            }
        }

        // The finished task is parked here so getTask still finds it and startTask can restart it.
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
        notifyStatusChanged();
        startReadyTasks();
    }

    @Override
    public final void onTaskSpeedChanged(BaseDownloadTask task) {
        postMessage(3, task);
    }

    public void onTaskError(BaseDownloadTask task) {
        new StringBuilder("onTaskError error: ").append(task.errorCode);
        // Unlike a completed task, the failed task stays in activeTasks.
        notifyStatusChanged();
        startReadyTasks();
    }

    private int countRunningTasks() {
        int result = 0;
        if (activeTasks != null) {
            synchronized (activeTasks) {
                for (BaseDownloadTask task : activeTasks) {
                    if (task.isDownloading()) {
                        result++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取任务列表中的第一个待下载项
     */
    private BaseDownloadTask findReadyTask() {
        // Returns the first idle task in insertion order, so waiting tasks start in the order they
        // were enqueued.
        synchronized (activeTasks) {
            Iterator<BaseDownloadTask> iterator = activeTasks.iterator();
            while (iterator.hasNext()) {
                BaseDownloadTask task = iterator.next();
                if (task.isIdle()) {
                    return task;
                }
            }
            return null;
        }
    }

    protected final void enqueueTask(BaseDownloadTask task) {
        // Finished tasks are parked without a listener. All others get this manager as their
        // status listener, so their changes reach onTaskStatusChanged.
        if (task.isFinished()) {
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
        } else {
            task.setStatusListener(this);
            synchronized (activeTasks) {
                activeTasks.add(task);
            }
        }
    }
}
