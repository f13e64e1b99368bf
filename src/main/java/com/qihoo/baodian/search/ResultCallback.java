package com.qihoo.baodian.search;

/**
 * flag is the subclass's isSuccess verdict, e.g. an add task in VideoGroupManager. apistatus is
 * true only when the server reported error 0.
 */
public interface ResultCallback<T> {
	public void onResult(boolean flag, T result, boolean apistatus);
}
