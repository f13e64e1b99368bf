/*
 * Follows a circle via crelation/add; all request logic is inherited from CircleRelationTask.
 */
package com.qihoo.baodian.api;

/**
 * 关注圈子
 */
public final class CrelationAddTask extends CircleRelationTask {

	public CrelationAddTask() {
		super("crelation/add");
	}

}
