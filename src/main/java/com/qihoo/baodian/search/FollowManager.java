/*
 * Tracks the user's followed accounts as FollowInfo items in the list held by BaseListController.
 * It gives that base class the add and delete request types, the way to tell them apart, the
 * result parsing and the success text. load fetches the list only when online and logged in;
 * isFollowed and unfollow look up entries by id in the local list.
 */
package com.qihoo.baodian.search;

import android.text.TextUtils;

import com.qihoo.baodian.R;
import com.qihoo.baodian.api.FollowListTask;
import com.qihoo.baodian.api.ModelTask;
import com.qihoo.baodian.api.RelationTask;
import com.qihoo.baodian.api.UrelationDelTask;
import com.qihoo.baodian.api.UserRelationAddTask;
import com.qihoo.baodian.model.FollowInfo;
import com.qihoo.util.NetworkUtils;

/**
 * 用户关注功能
 */
public class FollowManager extends BaseListController<FollowInfo> {
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile FollowManager instance = null;

    private FollowManager() {
    }

    public static FollowManager getInstance() {
        if (instance == null) {
            synchronized (FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only fills a FollowInfo; nothing is sent or added to the list.
     */
    public static FollowInfo createFollowInfo(String id, String name, String headImg, String desc) {
        FollowInfo item = new FollowInfo();
        item.id = id;
        item.name = name;
        item.headImg = headImg;
        item.desc = desc;

        return item;
    }

    /**
     * Linear search under the items lock. id must be non-null, which isFollowed and unfollow
     * ensure by rejecting empty ids.
     */
    private FollowInfo findFollow(String id) {
        synchronized (items) {
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    FollowInfo item = items.get(i);
                    if (id.equals(item.id)) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    @Override
    protected final String successMessage(boolean isAdd) {
        return context.getString(isAdd ? R.string.follow_success_message1
                : R.string.follow_success_message2);
    }

    @Override
    protected final ModelTask createAddRequest() {
        return new UserRelationAddTask();
    }

    @Override
    protected final ModelTask createDeleteRequest() {
        return new UrelationDelTask();
    }

    @Override
    protected final boolean isAddRequest(ModelTask task) {
        return task instanceof UserRelationAddTask;
    }

    public final boolean isFollowed(String id) {
        return !TextUtils.isEmpty(id) && findFollow(id) != null;
    }

    /**
     * The cast requires every task reaching here to be a RelationTask whose param is the
     * FollowInfo being added or removed.
     */
    @Override
    protected final FollowInfo parseResult(ModelTask task) {
        return (FollowInfo) ((RelationTask) task).getParam();
    }

    @Override
    protected final void load() {
        if (!NetworkUtils.isConnected(context) || !LoginManager.getInstance().hasUserInfo()) {
            return;
        }
        FollowListTask task = new FollowListTask();
        task.setListener(this);
        // Passes "0" and "10000" as the task's two arguments, with this controller registered as
        // its listener.
        task.executeTask("0", "10000");
    }

    public final void unfollow(String id) {
        if (!TextUtils.isEmpty(id)) {
            FollowInfo info = findFollow(id);
            // An id not in the local list sends no delete request.
            if (info != null) {
                removeItemRemote(info);
            }
        }
    }
}
