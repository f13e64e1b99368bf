/*
 * Queues upload tasks and runs them one at a time, acting as the listener of every queued task.
 * Adding a task attaches the manager and tries to start the first pending task; when a task ends
 * or fails, the next pending one starts. Status and progress reports arrive on the upload thread
 * or on the caller's thread. They are posted to the main thread and passed on to each registered
 * listener there.
 */
package com.qihoo.baodian.upload;

import android.text.TextUtils;

import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.core.ThreadHandlerPool;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;

public final class UploadManager implements UploadListener {

  protected static volatile UploadManager instance = null;
  ArrayList<UploadListener> listeners = null;
  protected ArrayList<UploadTask> tasks = null;

  /**
   * Every task built here is an HttpUploadFileTask; setFileInfo carries over the segment index
   * stored in info.
   */
  public static UploadTask createTask(HttpClient httpClient, HttpUploadFileInfo info) {
      HttpUploadFileTask task = new HttpUploadFileTask(httpClient);
      task.setFileInfo(info);
      return task;
  }

  public static UploadManager getInstance() {
      if (instance == null)
          instance = new UploadManager();
      return instance;
  }

  protected UploadManager() {
      tasks = new ArrayList<UploadTask>();
      listeners = new ArrayList<UploadListener>();
  }

  // Starts the first pending task unless one is already running.
  private void startPendingTask() {
      synchronized (tasks) {
          if (tasks != null) {
              for (UploadTask task : tasks) {
                  UploadStatus status = task.getStatus();
                  if (status == UploadStatus.HTTP_UPLOAD_STATUS_RUNING) {
                      return;
                  }
              }

              // Tasks are scanned in insertion order, so the earliest pending task goes first;
              // ended and failed tasks stay in the list and are passed over.
              for (UploadTask task : tasks) {
                  UploadStatus status = task.getStatus();
                  if (status == UploadStatus.HTTP_UPLOAD_STATUS_PENDDING) {
                      // start marks the task running before its thread begins, so the next call
                      // finds it in the first loop and starts nothing.
                      task.start();
                      return;
                  }
              }
          }
      }
  }

    public final UploadTask findTask(String id) {
        UploadTask task = null;
        if (!TextUtils.isEmpty(id)) {
            synchronized (tasks) {
                if (tasks != null) {
                    for (UploadTask candidate : tasks) {
                        if (candidate.matchesFromId(id)) {
                            task = candidate;
                            break;
                        }
                    }
                }
            }
        }
        return task;
    }

    public final void addTask(UploadTask task) {
        if (tasks == null)
            return;
        synchronized (tasks) {
            // setListener reports the task's current status to the manager at once, so listeners
            // get a pending notice before the task can start.
            task.setListener(this);
            tasks.add(task);
        }
        startPendingTask();
    }

    /**
     * Running tasks are detached so their remaining callbacks stop reaching the manager; nothing
     * new is started afterwards.
     */
    public final void removeAllTasks() {
        if (tasks == null)
            return;
        synchronized (tasks) {
            for (UploadTask task : tasks) {
                if (task.getStatus() == UploadStatus.HTTP_UPLOAD_STATUS_RUNING)
                    task.setListener(null);
            }
            tasks.clear();
        }
    }

    /**
     * Only a running task holds the slot, so the next pending task is started only when a running
     * task is removed.
     */
    public final void removeTask(UploadTask task) {
        boolean isRunning = false;
        if (tasks == null)
            return;
        synchronized (tasks) {
            tasks.remove(task);
            if (task.getStatus() == UploadStatus.HTTP_UPLOAD_STATUS_RUNING) {
                isRunning = true;
                task.setListener(null);
            }
        }
        if (isRunning)
            startPendingTask();
    }

    @Override
    public final void onStatusChanged(final UploadTask task, final HttpUploadFileInfo info) {
        UploadStatus status = task.getStatus();
        // Ended or failed frees the slot. Running and pending fall through, so the running notice
        // that start sends while startPendingTask holds the lock starts nothing more.
        switch (status) {
            case HTTP_UPLOAD_STATUS_ENDING:
                startPendingTask();
                break;
            case HTTP_UPLOAD_STATUS_ERROR:
                startPendingTask();
                break;
            default:
                break;
        }
        // Listeners run later on the main thread and read task and info as they are then, not as
        // they were at this call.
        ThreadHandlerPool.getMainHandler().post(new Runnable() {
            @Override
            public final void run() {
                synchronized (listeners) {
                    for (UploadListener listener : listeners) {
                        listener.onStatusChanged(task, info);
                    }
                }
            }
        });
    }

    @Override
    public final void onProgressChanged(final UploadTask task, final HttpUploadFileInfo info) {
        ThreadHandlerPool.getMainHandler().post(new Runnable() {
            @Override
            public final void run() {
                synchronized (listeners) {
                    for (UploadListener listener : listeners) {
                        listener.onProgressChanged(task, info);
                    }
                }
            }
        });
    }

    public final void addListener(UploadListener listener) {
        synchronized (listeners) {
            if (listeners != null) {
                listeners.add(listener);
            }
        }
    }

    public final void removeListener(UploadListener listener) {
        synchronized (listeners) {
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }
}
