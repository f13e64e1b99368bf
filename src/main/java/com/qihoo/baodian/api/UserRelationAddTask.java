package com.qihoo.baodian.api;

/**
 * Add follow user to following-ones
 */
public final class UserRelationAddTask extends RelationTask {
    /**
     * Sends the followed user's id, bound by RelationTask, to urelation/add.
     */
    public UserRelationAddTask() {
        super("urelation/add");
    }
}
