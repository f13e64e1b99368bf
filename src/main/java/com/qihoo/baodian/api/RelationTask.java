package com.qihoo.baodian.api;

import com.qihoo.baodian.model.FollowInfo;

/**
 * Relation task keyed by a followed user's id
 *
 */
public class RelationTask extends ModelTask {
    public RelationTask(String name) {
        super(name);
    }

    @Override
    protected final void bindParam(Object followInfo) {
        addQueryParam("id", ((FollowInfo) followInfo).id);
    }
}
