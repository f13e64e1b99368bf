/*
 * No-argument callback that UserCenter fires whenever its counts change.
 */
package com.qihoo.baodian.search;

public interface DoneCallback<T>{
	public void onDone();
}
