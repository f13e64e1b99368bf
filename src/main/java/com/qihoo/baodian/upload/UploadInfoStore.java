/*
 * Keeps the signed-in user's upload records in memory and in a database table, and turns them into
 * queued upload tasks. On creation the singleton registers with the login manager and the upload
 * manager. A login event loads the user's saved records and queues the unfinished ones again,
 * while a logout clears the list and every task. Status and progress callbacks, which the upload
 * manager delivers on the main thread, are written back to the table so a later task can resume
 * from the stored segment index.
 */
package com.qihoo.baodian.upload;

import android.text.TextUtils;

import com.qihoo.app.AppContext;
import com.qihoo.baodian.application.BDApplication;
import com.qihoo.baodian.loader.HttpUploadFileLoader;
import com.qihoo.baodian.model.HttpUploadFileInfo;
import com.qihoo.baodian.model.MyUploadVideoInfo;
import com.qihoo.baodian.search.EventListener;
import com.qihoo.baodian.search.LoginManager;
import com.qihoo.m.model.UserInfo;
import com.qihoo.db.DbManager;
import com.qihoo.db.callback.QueryCallback;

import java.util.ArrayList;
import java.util.List;

public class UploadInfoStore implements EventListener, UploadListener {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * store.
     */
    private static volatile UploadInfoStore instance = null;
    private HttpUploadFileLoader dbTable;
    /**
     * findInfoById, removeUploadInfo and addUploadInfo lock on this list.
     */
    ArrayList<HttpUploadFileInfo> uploadInfos = new ArrayList<HttpUploadFileInfo>();

    public static UploadInfoStore getInstance() {
        if (instance == null)
            synchronized (UploadInfoStore.class) {
                if (instance == null)
                    instance = new UploadInfoStore();
            }
        return instance;
    }

    private UploadInfoStore() {
        Class loadClass[] = { HttpUploadFileLoader.class };
        DbManager.registerTables(AppContext.getContext(), loadClass);
        dbTable = DbManager.getTable(HttpUploadFileLoader.class);
        new StringBuilder("mTable: ").append(dbTable);
        LoginManager.getInstance().addCallback(this);
        UploadManager.getInstance().addListener(this);
    }

    /**
     * Finds the task whose fromid equals info.id and replaces it with a new task over the same
     * file info, which resumes from its stored segment index; with no match nothing happens.
     */
    public static void restartUpload(MyUploadVideoInfo info) {
        UploadManager uploadManager = UploadManager.getInstance();
        UploadTask task = uploadManager.findTask(info.id);
        if (task != null) {
            UploadTask newTask = UploadManager.createTask(BDApplication.getInstance().getHttpClient(), task.getFileInfo());
            // If the old task was running, removeTask detaches it and starts the next pending
            // task, so the new task is appended behind any tasks already pending.
            uploadManager.removeTask(task);
            uploadManager.addTask(newTask);
        }
    }

    private void updateDb(HttpUploadFileInfo info) {
        new StringBuilder("updateDB mTable: ").append(dbTable).append(", info.segmentIndex ").append(info.segmentIndex)
                .append(", info.uploadSize: ").append(info.uploadSize).append(", info.id: ").append(info.fromid);
        if (dbTable != null)
            dbTable.update(info);
    }

    /**
     * An empty id or no match gives null; on duplicate fromids the first record wins.
     */
    public final HttpUploadFileInfo findInfoById(String id) {
        HttpUploadFileInfo info = null;
        if (!TextUtils.isEmpty(id)) {
            synchronized (uploadInfos) {
                if (uploadInfos != null) {
                    for (HttpUploadFileInfo candidate : uploadInfos) {
                        if (id.equals(candidate.fromid)) {
                            info = candidate;
                            break;
                        }
                    }
                }
            }
        }
        return info;
    }

    @Override
    public final void onStatusChanged(UploadTask task, HttpUploadFileInfo info) {
        // Stored codes: ending 2, running 1, error 3; pending and any other status keep 1. onEvent
        // treats code 2 as finished.
        int status = 1;
        switch (task.getStatus()) {
        case HTTP_UPLOAD_STATUS_ENDING:
            status = 2;
            break;
        case HTTP_UPLOAD_STATUS_RUNING:
            status = 1;
            break;
        case HTTP_UPLOAD_STATUS_ERROR:
            status = 3;
            break;
        default:
            break;
        }
        info.status = status;
        updateDb(info);
    }

    /**
     * Drops the record from memory and deletes its row; any upload task for it stays in the upload
     * manager.
     */
    public final void removeUploadInfo(HttpUploadFileInfo info) {
        new StringBuilder("deleteUploadInfo mTable: ").append(dbTable).append(", info.id ").append(info.fromid);
        if (info != null) {
            synchronized(uploadInfos) {
                uploadInfos.remove(info);
            }
            new StringBuilder("deleteFromDB mTable: ").append(dbTable).append(", info.id ").append(info.fromid);
            if (dbTable != null)
                dbTable.delete(info);
        }
    }

    /**
     * True means a new record: it is inserted, stamped with the user id, only if it has no id yet,
     * then listed. False is for records already listed, as on restore. Either way a new task is
     * queued.
     */
    public final void addUploadInfo(HttpUploadFileInfo info, boolean isAddToList) {
        if (isAddToList) {
            if (dbTable != null && info != null) {
                if (TextUtils.isEmpty(info.getId())) {
                    info.userId = LoginManager.getInstance().getUserId();
                    dbTable.insert(info);
                }
            }
            synchronized(uploadInfos) {
                uploadInfos.add(info);
            }
        }
        UploadManager.getInstance();
        UploadTask task = UploadManager.createTask(BDApplication.getInstance().getHttpClient(), info);
        UploadManager.getInstance().addTask(task);
    }

    @Override
    public final void onEvent(UserInfo info) {
        if (info != null) {
            // The callback checks the user the login manager reports when the rows arrive, not the
            // event argument.
            dbTable.loadAll(new QueryCallback() {
                @Override
                public final void onQueryResult(Object result) {
                    List<HttpUploadFileInfo> uploadInfoList = (List<HttpUploadFileInfo>) result;
                    UserInfo userInfo = LoginManager.getInstance().getUserInfo();
                    new StringBuilder("initUploadInfo userInfo: ").append(userInfo)
                            .append(", uploadInfoList: ").append(uploadInfoList);
                    if (userInfo == null || uploadInfoList == null || uploadInfoList.size() <= 0) {
                        uploadInfos.clear();
                        return;
                    }
                    for (HttpUploadFileInfo info : uploadInfoList) {
                        new StringBuilder("initUploadInfo info title: ").append(info.title)
                                .append(", filPath: ").append(info.localFilePath).append(", id: ").append(info.fromid);
                        // Rows of other users are skipped, and a user with an empty id gets none.
                        // Records with code 2 are only listed; the rest are queued with false, so
                        // they are neither inserted nor listed twice.
                        if (!TextUtils.isEmpty(userInfo.userId) && userInfo.userId.equals(info.userId)) {
                            uploadInfos.add(info);
                            if (info.status != 2)
                                addUploadInfo(info, false);
                        }
                    }
                }
            });
        } else {
            // Signed out: running tasks are detached, so their later callbacks no longer reach
            // this store.
            uploadInfos.clear();
            UploadManager.getInstance().removeAllTasks();
        }
    }

    @Override
    public final void onProgressChanged(UploadTask task, HttpUploadFileInfo info) {
        // Each progress callback writes uploadSize and segmentIndex, which a later task resumes
        // from.
        getInstance().updateDb(info);
    }
}
