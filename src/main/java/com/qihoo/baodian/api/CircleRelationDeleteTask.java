package com.qihoo.baodian.api;

/**
 * Remove follow circle from my circles
 *
 */
public final class CircleRelationDeleteTask extends CircleRelationTask {
    /**
     * Sends the circle's id, bound by CircleRelationTask, to crelation/del.
     */
    public CircleRelationDeleteTask() {
        super("crelation/del");
    }
}
