/*
 * Sends the given VideoGroupInfo's id as the "id" query parameter; the endpoint name comes from
 * the subclass constructor.
 */
package com.qihoo.baodian.api;

import com.qihoo.baodian.model.VideoGroupInfo;

/**
 * Relation task keyed by a circle's id
 *
 */
public abstract class CircleRelationTask extends ModelTask {
    public CircleRelationTask(String name) {
        super(name);
    }

    @Override
    protected final void bindParam(Object circleInfo) {
        addQueryParam("id", ((VideoGroupInfo) circleInfo).id);
    }
}
