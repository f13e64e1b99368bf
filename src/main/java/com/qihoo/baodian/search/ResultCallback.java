package com.qihoo.baodian.search;

/**
 * isAdd is the subclass's isAddRequest verdict, e.g. a join task in VideoGroupManager. item is
 * the item the request was about. succeeded is true only when the server reported error 0.
 */
public interface ResultCallback<T> {
	public void onResult(boolean isAdd, T item, boolean succeeded);
}
