/*
 * Unfollows a user via urelation/del, reusing RelationTask for everything beyond the endpoint
 * name.
 */
package com.qihoo.baodian.api;

/**
 * 取消关注一个用户
 */
public final class UrelationDelTask extends RelationTask {

    public UrelationDelTask() {
        super("urelation/del");
    }

}
